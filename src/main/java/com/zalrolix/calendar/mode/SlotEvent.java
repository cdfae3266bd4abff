package com.zalrolix.calendar.mode;

/** A touch on a slot of a page that asks for its text to be edited. */
public class SlotEvent {
    public final String slotName;

    public SlotEvent(String slotName) {
        this.slotName = slotName;
    }
}
