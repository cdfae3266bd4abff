/*
 * Coordinates two caption tab menus built from the same tab list and caption settings. The primary
 * menu is created with 145 in landscape and 220 otherwise as its third argument, and the secondary
 * menu with 0. onShow closes the primary, returns the secondary to its first tab and copies
 * settings into both menus. selectTab moves between the menus: tab 0 commits the settings edit,
 * while tabs 1 to 4 and 1000 begin one on the primary. After each selection the text edit fragment
 * behind the layout listener is told to relayout.
 */
package com.zalrolix.screens.mydeals.upsell.menu.captionmenu;

import tasks.DelayedValidator;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.easytiles.ww.R;
import com.zalrolix.screens.mydeals.upsell.menu.WDMenuViewBase;
import com.zalrolix.screens.mydeals.upsell.product.mask.page.MaskTextEditFragment;

import runnables.TabSelectRunnable;

import app.AppContext;

import listeners.PositionedCallback;

import ui.MaskDelayedRunnable;
import ui.MaskPostRunnable;

import color.ColorParser;

import caption.CaptionSettings;

public class WDCaptionMenuManager extends WDMenuViewBase implements WDCaptionMenuTabView.OnMenuListener, WDCaptionMenuTabView.TabSelectionListener {

    public static final int INITIAL_STATE = 0;

    public interface LayoutChangedListener {
    }

    public Activity activity = null;



    public WDCaptionMenuTabView primaryMenu = null;

    public WDCaptionMenuTabView secondaryMenu = null;



    public LayoutChangedListener layoutChangedListener = null;

    /**
     * Source of the values pushed into the menus in onShow, and the target of beginEdit,
     * commitEdit and setColor.
     */
    public CaptionSettings settings = null;

    /**
     * These flags are checked in onShow; the full constructor sets only colorEnabled, from its
     * active argument, and leaves the rest false.
     */
    public boolean sizeEnabled = false;

    public boolean colorEnabled = false;

    public boolean alignEnabled = false;

    public boolean retroEnabled = false;

    public boolean sentimentEnabled = false;




    /**
     * Used when inflated from XML; menus and settings stay null, so isOpen then returns false.
     */
    public WDCaptionMenuManager(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public WDCaptionMenuManager(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
    }

    public WDCaptionMenuManager(FragmentActivity activity, int[] menuTabs, CaptionSettings settings, boolean applyAll, boolean active, int retroRegionType) {
        super(activity);

        this.activity = activity;

        this.settings = settings;

        this.sizeEnabled = false;
        this.colorEnabled = active;

        this.alignEnabled = false;
        this.retroEnabled = false;
        this.sentimentEnabled = false;

        int orientation = activity.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            primaryMenu = WDCaptionMenuTabView.createInstance(activity, menuTabs, 145, this, applyAll, this.sizeEnabled, colorEnabled, this.alignEnabled, this.retroEnabled, retroRegionType);
        } else {
            primaryMenu = WDCaptionMenuTabView.createInstance(activity, menuTabs, 220, this, applyAll, this.sizeEnabled, colorEnabled, this.alignEnabled, this.retroEnabled, retroRegionType);
        }


        primaryMenu.setOnMenuListener(this);


        secondaryMenu = WDCaptionMenuTabView.createInstance(activity, menuTabs, 0, this, applyAll, this.sizeEnabled, colorEnabled, this.alignEnabled, this.retroEnabled, retroRegionType);
        secondaryMenu.setOnMenuListener(this);


        setVisibility(View.GONE);
    }

    public WDCaptionMenuTabView getCaptionMenuView() {
        return secondaryMenu;
    }

    public void setLayoutChangedListener(LayoutChangedListener l) {
        layoutChangedListener = l;
    }

    public void setRetroMenuListener(RetroMenuListener rml) {
    }

    /**
     * Keeps the retro apply-all switch in the same state on both menus.
     */
    public void setRetroApplyAllChecked(boolean checked) {
        primaryMenu.setRetroApplyAllChecked(checked);
        secondaryMenu.setRetroApplyAllChecked(checked);
    }

    /**
     * Delay before the tab switch that selectTab posts while the secondary menu is open; 240 ms
     * unless changed.
     */
    public int tabAnimDelayMillis = 240;

    public void setTabAnimDelayMillis(int millis) {
        tabAnimDelayMillis = millis;
    }


    /**
     * Reports only the primary menu; an open secondary menu alone gives false.
     */
    @Override
    public boolean isOpen() {
        return primaryMenu != null && primaryMenu.isOpen();
    }

    @Override
    public void onShow(Activity activity, boolean hideKeypad) {

        if (primaryMenu.isOpen()) {
            primaryMenu.onHide(true);
        }

        // click the text tab so the secondary menu returns to its first state
        if (secondaryMenu.textTab.getVisibility() != View.GONE) {
            View textView = secondaryMenu.textTab.findViewById(R.id.tv_text);
            if (textView != null) {
                textView.performClick();
            }
        }
        secondaryMenu.setSelectedIndex(0);

        primaryMenu.setFontMenuFont(settings.getFont());
        secondaryMenu.setFontMenuFont(settings.getFont());

        // Size, color, alignment and sentiment are copied only when their flag is set; with the
        // constructor's defaults only the color is, parsed from the stored hex text.
        if (sizeEnabled) {
            primaryMenu.setSizeMenuSize(settings.getSize());
            secondaryMenu.setSizeMenuSize(settings.getSize());
        }
        if (colorEnabled) {
            primaryMenu.setColorMenuColor(ColorParser.colorWithHexString(settings.getColorText()));
            secondaryMenu.setColorMenuColor(ColorParser.colorWithHexString(settings.getColorText()));
        }
        if (alignEnabled) {
            primaryMenu.setAlignMenuText(settings.getAlignText());
            secondaryMenu.setAlignMenuText(settings.getAlignText());
        }
        if (retroEnabled) {
            // retro settings are not applied to the menus
        }
        if (sentimentEnabled) {
            primaryMenu.setSentimentList(settings.getSentimentList());
            secondaryMenu.setSentimentList(settings.getSentimentList());
        }
        secondaryMenu.onShow(activity, hideKeypad);
    }

    @Override
    public void onHide(boolean resetFontSizeMenu) {
        primaryMenu.onHide(false);
        secondaryMenu.onHide(false);
    }

    /**
     * Tab 0 ends an edit and the other listed tabs start one. For example, selectTab(2) calls
     * beginEdit and selects tab 2 on the primary, and a later selectTab(0) calls commitEdit. Any
     * other value skips the menu changes but still reaches the fragment update below.
     */
    public void selectTab(int menuTab) {
        if (menuTab == 0) {
            if (secondaryMenu.isOpen()) {
                settings.commitEdit();
                if (secondaryMenu.getSelectedIndex() != 0) {
                    secondaryMenu.setSelectedIndex(0);
                }
            } else if (primaryMenu.isOpen()) {
                primaryMenu.onHide(true);
                AppContext.getApplication().post(new DelayedValidator(this, 14));
                if (secondaryMenu.textTab.getVisibility() != View.GONE) {
                    View textView = secondaryMenu.textTab.findViewById(R.id.tv_text);
                    if (textView != null) {
                        textView.performClick();
                    }
                }

                if (secondaryMenu.getSelectedIndex() != 0) {
                    secondaryMenu.setSelectedIndex(0);
                }
                settings.commitEdit();
            }
            primaryMenu.setVisibility(View.GONE);
        } else if (menuTab == 1 ||
                menuTab == 2 ||
                menuTab == 3 ||
                menuTab == 4 ||
                menuTab == 1000) {
            settings.beginEdit();
            if (secondaryMenu.isOpen()) {
                // With the secondary open, the tab switch is posted after tabAnimDelayMillis,
                // while the primary's index is updated at once.
                AppContext.getApplication().postDelayed(new TabSelectRunnable(menuTab, 2, this), tabAnimDelayMillis);
                if (primaryMenu.getSelectedIndex() != menuTab) {
                    primaryMenu.setSelectedIndex(menuTab);
                }
            } else if (primaryMenu.isOpen()) {
                if (primaryMenu.getSelectedIndex() != menuTab) {
                    primaryMenu.setSelectedIndex(menuTab);
                }
            }
        }
        // The listener must be a PositionedCallback whose owner is a MaskTextEditFragment, or the
        // casts throw ClassCastException.
        if (layoutChangedListener != null) {
            // the listener wraps the text edit fragment that relayouts around the menu
            MaskTextEditFragment fragment = (MaskTextEditFragment) ((PositionedCallback) layoutChangedListener).owner;
            if (menuTab == 0) {
                fragment.contentView.post(new MaskPostRunnable(fragment));
            } else {
                // Relayout is posted only when the fragment's stored tab is 0 or less. Between two
                // non-zero tabs this returns early, so the older value stays. For example, from 0,
                // selectTab(2) posts and stores 2; a following selectTab(3) returns and 2 stays
                // stored.
                if (fragment.menuTab > 0) {
                    return;
                }
                // Waits 120 ms while the fragment's layout is not ready; otherwise it posts with
                // no delay.
                int delay = !fragment.layoutReady ? 120 : 0;
                fragment.contentView.postDelayed(new MaskDelayedRunnable(fragment), delay);
            }
            fragment.menuTab = menuTab;
        }
    }

    /**
     * Stores the hex string in the settings and shows its parsed color on both menus.
     */
    public void setColor(String color) {
        settings.setColorText(color);
        primaryMenu.setColorMenuColor(ColorParser.colorWithHexString(color));
        secondaryMenu.setColorMenuColor(ColorParser.colorWithHexString(color));
    }


}
