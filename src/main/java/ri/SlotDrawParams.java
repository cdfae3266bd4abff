package ri;

import android.graphics.RectF;

import lb.HolidaySlot;

/** How to draw a page's holiday slot: its place on a canvas canvasWidth wide, colour and text size. */
public class SlotDrawParams {
    public HolidaySlot slot;
    public boolean selected;
    public int color;
    public RectF rect;
    public float textSize;
    /** The slot's drawable, 0 for none. */
    public int resource;
    public boolean locked;
    public boolean enabled;
    public float canvasWidth;
    public float canvasHeight;
}
