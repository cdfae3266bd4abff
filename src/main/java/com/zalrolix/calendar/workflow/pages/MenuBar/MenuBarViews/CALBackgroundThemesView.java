/*
 * Builds a row with one button per background overlay, labelled with its name and filled with its
 * colour; a tap hands that overlay to the listener.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuViewBase;

import java.util.List;

import overlay.PageOverlay;

/** A menu bar of background themes for the whole calendar; picking one hands it to the listener. */
public class CALBackgroundThemesView extends CALMenuViewBase {
    public interface Listener {
        void onOverlaySelected(PageOverlay pageOverlay);
    }

    public CALBackgroundThemesView(Context context, List<PageOverlay> overlays, Listener listener) {
        super(context);
        for (PageOverlay overlay : overlays) {
            Button button = new Button(context);
            button.setText(overlay.getName());
            button.setBackgroundColor(overlay.color);
            button.setOnClickListener(v -> listener.onOverlaySelected(overlay));
            // Zero width with weight 1 gives every button an equal share of the row, however many
            // overlays there are.
            addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
