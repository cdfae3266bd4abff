package com.alnoro.jallator.workflow.pages.edit;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import typeface.FontInfo;

/** The caption as it prints on the tile, in its font. */
public class CaptionTextView extends AppCompatTextView {
    public CaptionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWdFont(FontInfo font) {
        setTypeface(EditCaptionHelper.typeface(font));
    }

    public void setMyLetterSpacing(float spacing) {
        setLetterSpacing(spacing);
    }
}
