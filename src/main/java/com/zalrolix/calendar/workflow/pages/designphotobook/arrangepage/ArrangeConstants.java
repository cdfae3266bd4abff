package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

/** The margins, in pixels, of the cover and page backgrounds around the pages of the book and in the page editor. */
public final class ArrangeConstants {
    public static final int marginLeft = 8;
    public static final int marginRight = 8;
    public static final int marginTop = 8;
    public static final int marginBottom = 8;
    public static final int bottomSpacing = 8;
    public static final int rearMargin = 8;
    /**
     * The page editor's page art, in its pixels: a page 1130 wide and 1462 high inside art 1168 x
     * 1500, 19 from its top and left edges (single pages and spreads alike).
     */
    public static final int SINGLE_WIDTH = 1168;
    public static final int SINGLE_HEIGHT = 1500;
    public static final float SINGLE_WIDTH_RATIO = 1130f;
    public static final float SINGLE_HEIGHT_RATIO = 1462f;
    public static final float SINGLE_TOP_OFFSET_RATIO = 19f;
    public static final float SINGLE_LEFT_OFFSET_RATIO = 19f;
    public static final int SPREAD_WIDTH = 1168;
    public static final int SPREAD_HEIGHT = 1500;
    public static final float SPREAD_WIDTH_RATIO = 1130f;
    public static final float SPREAD_HEIGHT_RATIO = 1462f;
    public static final float TOP_OFFSET_RATIO = 19f;
    public static final float LEFT_OFFSET_RATIO = 19f;
    /** The spine sits SHIFT above the page for a page DIVISOR wide (wide books alike). */
    public static final float DIVISOR = 1130f;
    public static final float SHIFT = 19f;
    public static final float WIDE_DIVISOR = 1130f;
    public static final float WIDE_SHIFT = 19f;
    /** The page buttons' room beside the page: the art's width over the page's. */
    public static final int MAX_SLOT_WIDTH = 1168;
    public static final int MIN_SLOT_WIDTH = 1130;
}
