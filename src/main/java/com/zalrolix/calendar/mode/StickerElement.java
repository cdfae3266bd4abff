package com.zalrolix.calendar.mode;

/** A sticker placed on a page. */
public class StickerElement extends PageElement {
    public String resourceName;
}
