package com.zalrolix.calendar.mode;

/** A text on a page (a cover's title). */
public class CALCaption {
    public String text;

    public String getText() {
        return text;
    }
}
