package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.content.Context;

import androidx.appcompat.widget.AppCompatEditText;

/** The caption editor's one-line field for the spine's text (the page editor scrolls its description into view). */
public class CALSpineEditText extends AppCompatEditText {
    public CALSpineEditText(Context context) {
        super(context);
        setSingleLine(true);
    }
}
