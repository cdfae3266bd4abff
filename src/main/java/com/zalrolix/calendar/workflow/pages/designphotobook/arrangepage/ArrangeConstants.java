package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

/** The margins, in pixels, of the cover and page backgrounds around the pages of the book. */
public final class ArrangeConstants {
    public static final int marginLeft = 8;
    public static final int marginRight = 8;
    public static final int marginTop = 8;
    public static final int marginBottom = 8;
    public static final int bottomSpacing = 8;
    public static final int rearMargin = 8;
}
