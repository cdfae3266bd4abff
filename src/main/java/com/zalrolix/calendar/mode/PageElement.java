package com.zalrolix.calendar.mode;

/** Something placed on a page: a photo in a slot, or a sticker. */
public class PageElement {
    public String slotName;
}
