package com.zalrolix.calendar.workflow.pages.MenuBar;

import android.content.Context;
import android.widget.LinearLayout;

/** A menu bar the designer shows under its pages. */
public class CALMenuViewBase extends LinearLayout {

    public CALMenuViewBase(Context context) {
        super(context);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE && getParent() != null;
    }
}
