package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

/** What the page editor opens on: the page, whether it opens its caption editor, and on which slot. */
public final class EditState {
    public int pageIndex;
    public boolean isEnabled = false;
    public String slotName = null;
}
