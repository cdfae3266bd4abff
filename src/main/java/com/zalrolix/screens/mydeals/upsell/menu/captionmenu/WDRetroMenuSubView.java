/*
 * Shows location, date and apply-all switches for retro settings, plus two overlays that show a
 * short toast when tapped. Until a listener is attached, changing the date switch enables
 * apply-all when date or location is on. setRetroMenuListener calls prepare on the listener, then
 * makes every switch report all three states on each change.
 */
package com.zalrolix.screens.mydeals.upsell.menu.captionmenu;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.zalrolix.easytiles.ww.R;

import android.widget.Toast;

import com.alnoro.jallator.workflow.pages.edit.menuview.WDBaseCaptionMenuSubView;

public class WDRetroMenuSubView extends WDBaseCaptionMenuSubView {

    public FrameLayout locationNotAvailable;
    public FrameLayout dateNotAvailable;
    public SwitchCompat retroSwitcherLocation;
    public SwitchCompat retroSwitcherDate;
    public SwitchCompat retroSwitcherApplyAll;

    public WDRetroMenuSubView(Context context) {
        super(context);
        View retroView = layoutInflater.inflate(R.layout.md_menu_retro_toggle, this, true);
        locationNotAvailable = (FrameLayout) retroView.findViewById(R.id.location_not_available);
        dateNotAvailable = (FrameLayout) retroView.findViewById(R.id.date_not_available);
        retroSwitcherLocation = (SwitchCompat) retroView.findViewById(R.id.retro_switcher_location);
        retroSwitcherDate = (SwitchCompat) retroView.findViewById(R.id.retro_switcher_date);
        retroSwitcherApplyAll = (SwitchCompat) retroView.findViewById(R.id.retro_switcher_apply_all);

        locationNotAvailable.setOnClickListener(v -> Toast.makeText(getContext(), R.string.md_retro_location_not_available, Toast.LENGTH_SHORT).show());
        dateNotAvailable.setOnClickListener(v -> Toast.makeText(getContext(), R.string.md_retro_date_not_available, Toast.LENGTH_SHORT).show());
        // Location changes do not re-run this, so apply-all's enabled state picks up the location
        // switch only at the next date change.
        retroSwitcherDate.setOnCheckedChangeListener((b, checked) -> retroSwitcherApplyAll.setEnabled(checked || retroSwitcherLocation.isChecked()));
    }

    public void setRetroApplyAllChecked(boolean checked){
        // Once a retro listener is attached, a change of state here also reaches onRetroChanged.
        retroSwitcherApplyAll.setChecked(checked);
    }

    public void setRetroMenuListener(RetroMenuListener rml) {
        rml.prepare();
        retroSwitcherDate.setOnCheckedChangeListener(null);
        // The same listener goes on all three switches, and it replaces the enable rule set in the
        // constructor.
        CompoundButton.OnCheckedChangeListener changed = (b, checked) -> rml.onRetroChanged(retroSwitcherLocation.isChecked(), retroSwitcherDate.isChecked(), retroSwitcherApplyAll.isChecked());
        retroSwitcherLocation.setOnCheckedChangeListener(changed);
        retroSwitcherDate.setOnCheckedChangeListener(changed);
        retroSwitcherApplyAll.setOnCheckedChangeListener(changed);
    }


    public static final class RetroConfig {

    }

}
