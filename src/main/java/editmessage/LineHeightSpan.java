package editmessage;

import android.graphics.Paint;
import android.widget.EditText;

import typeface.FontInfo;

/**
 * Gives every line of the editor the caption's line height (font size x scale), so typed text lines
 * up with the preview; the sample text is what a line's glyphs are measured on.
 */
public class LineHeightSpan implements android.text.style.LineHeightSpan {
    public int lineHeight;
    public String sampleText;
    public LineHeightSpan(EditText editText, int lineHeight, FontInfo font) {
        this.lineHeight = lineHeight;
        this.sampleText = font != null ? font.getSampleText()
                : "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789\u4f60";
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeightIn, Paint.FontMetricsInt fm) {
        if (lineHeight <= 0) {
            return;
        }
        int height = fm.descent - fm.ascent;
        if (height <= 0) {
            return;
        }
        // the extra (or missing) height is split above and below the glyphs
        int extra = lineHeight - height;
        fm.ascent -= extra / 2;
        fm.top = Math.min(fm.top, fm.ascent);
        fm.descent += extra - extra / 2;
        fm.bottom = Math.max(fm.bottom, fm.descent);
    }
}
