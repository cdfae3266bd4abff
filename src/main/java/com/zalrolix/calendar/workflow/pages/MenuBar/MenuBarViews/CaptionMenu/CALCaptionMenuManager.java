package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CaptionMenu;

import android.view.View;

/** Shows and hides the caption editor's menu (its done row), over the given anchor when one is named. */
public class CALCaptionMenuManager {
    public final View menuView;

    public CALCaptionMenuManager(View menuView) {
        this.menuView = menuView;
    }

    public void setMenuVisible(boolean visible, View anchor) {
        menuView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible && anchor != null) menuView.setY(anchor.getY() + anchor.getHeight());
    }
}
