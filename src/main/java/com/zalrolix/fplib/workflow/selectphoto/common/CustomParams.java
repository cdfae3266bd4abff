package com.zalrolix.fplib.workflow.selectphoto.common;

/** How the select screen came to ask about a photo. */
public class CustomParams {
    private final boolean fromClick;

    public CustomParams(boolean fromClick) {
        this.fromClick = fromClick;
    }

    /** True when the user tapped the photo, false for select-all and drag. */
    public boolean isFromClick() {
        return fromClick;
    }
}
