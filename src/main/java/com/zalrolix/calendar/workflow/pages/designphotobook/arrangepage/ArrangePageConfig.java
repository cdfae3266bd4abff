package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

/** A page thumbnail's room around the page (for its shadow), for a thumbnail BASE_WIDTH wide; it grows with the thumbnail. */
public final class ArrangePageConfig {
    public static final float BASE_WIDTH = 100f;
    public static final float PADDING_LEFT = 3f;
    public static final float PADDING_RIGHT = 3f;
    public static final float PADDING_TOP = 3f;
    public static final float PADDING_BOTTOM = 6f;

    private ArrangePageConfig() {
    }
}
