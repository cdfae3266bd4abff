package com.zalrolix.fplib.mode;

/** A face found in a photo; bounds are fractions of the photo's width and height. */
public class WDFace {
    public double x;
    public double y;
    public double width;
    public double height;
}
