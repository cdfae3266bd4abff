package com.zalrolix.calendar.workflow.pages.MenuBar;

import android.widget.TextView;

import lb.MenuTags;

/** One entry of a menu bar: its tag, its text and whether it can be tapped. */
public class MenuBarItem {
    public final MenuTags.MenuTag tag;
    public final int titleRes;
    public boolean enabled = true;
    public TextView view;

    public MenuBarItem(MenuTags.MenuTag tag, int titleRes) {
        this.tag = tag;
        this.titleRes = titleRes;
    }
}
