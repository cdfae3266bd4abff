package com.alnoro.jallator.workflow.pages.edit;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicCaption;

import textlayout.TextLayoutHelper;
import typeface.FontInfo;

/** The caption as it prints on the tile, in its font. */
public class CaptionTextView extends AppCompatTextView {
    private FontInfo wdFont;

    public CaptionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWdFont(FontInfo font) {
        wdFont = font;
        setTypeface(EditCaptionHelper.typeface(font));
    }

    public FontInfo getWdFont() {
        return wdFont;
    }

    public float getTextLineHeight() {
        return getLineHeight();
    }

    /** The size at which the text fits this view's box, up to the caption's own (font size x scale). */
    public TextLayoutHelper.Result fitText(DynamicCaption caption, String text, FontInfo font, boolean autoSize) {
        getPaint().setTypeface(EditCaptionHelper.typeface(font));
        float maxSize = autoSize ? caption.getFontSize() * caption.getScale() : getTextSize();
        return TextLayoutHelper.fit(getPaint(), text, getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom(), maxSize);
    }

    public void setMyLetterSpacing(float spacing) {
        setLetterSpacing(spacing);
    }
}
