package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import overlay.PageOverlay;

/** The backgrounds menu (colours and patterns) of the designer. */
public class CALBackgroundColorAndPatternMenuView {
    /** Hears the background picked. */
    public interface BackgroundListener {
        void onBackgroundColorSelected(PageOverlay overlay);
    }
}
