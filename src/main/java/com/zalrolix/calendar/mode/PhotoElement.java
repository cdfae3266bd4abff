package com.zalrolix.calendar.mode;

/** A photo placed on a page. */
public class PhotoElement extends PageElement {
    public CALPhoto photo;
}
