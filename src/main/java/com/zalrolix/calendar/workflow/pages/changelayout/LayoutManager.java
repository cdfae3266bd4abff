package com.zalrolix.calendar.workflow.pages.changelayout;

import com.zalrolix.calendar.mode.CALPage;

/** The page the change-layout screen works on, as its opener set it up. */
public final class LayoutManager {
    private static final LayoutManager INSTANCE = new LayoutManager();

    /** Which layouts are offered: All, every layout of the page's kind. */
    public enum LayoutMode {
        All
    }

    public CALPage page;
    public int pageIndex;
    public boolean singleMode;
    public LayoutMode mode = LayoutMode.All;

    public static LayoutManager instance() {
        return INSTANCE;
    }

    public void setup(CALPage page, int pageIndex, boolean singleMode, LayoutMode mode) {
        this.page = page;
        this.pageIndex = pageIndex;
        this.singleMode = singleMode;
        this.mode = mode;
    }
}
