package com.alnoro.wrenda.commonlibrary.model;

/** A width and a height in floats. */
public class SizeF {
    public float width;
    public float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
