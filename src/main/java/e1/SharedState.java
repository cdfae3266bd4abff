package e1;

import ri.SlotDrawParams;

/** What a calendar screen hands to the page drawing: the holiday slot to draw next. */
public final class SharedState {
    public static SlotDrawParams pendingSlotParams;

    private SharedState() {
    }
}
