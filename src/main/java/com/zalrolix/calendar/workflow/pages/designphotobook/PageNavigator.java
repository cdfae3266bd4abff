package com.zalrolix.calendar.workflow.pages.designphotobook;

import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuViewBase;

/** Puts the menu a page asks for under the designer's pages. */
public final class PageNavigator {
    /** 1: the pages lie in one row with no menu bar under them. */
    public int layoutType = 0;

    /** The menu to show and what kind it is. */
    public static final class MenuRequest {
        public int menuType;
        public CALMenuViewBase menuView;
    }

    public int getLayoutType() {
        return layoutType;
    }

    /** Shows the request's menu in the host's menu bar, then runs onShown when given. */
    public void show(CALDesignPhotoBookActivity activity, MenuRequest request, Runnable onShown) {
        activity.setMenuVisible(true, request.menuView);
        if (onShown != null) {
            onShown.run();
        }
    }
}
