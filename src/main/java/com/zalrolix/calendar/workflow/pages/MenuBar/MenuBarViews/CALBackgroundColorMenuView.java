package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

/** The menu of page background colours; its listener is the page the colour goes to. */
public class CALBackgroundColorMenuView {

    public interface ColorPickListener {
    }
}
