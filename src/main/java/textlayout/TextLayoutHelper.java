package textlayout;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/** Fits a text into a box: the largest size, up to the one asked, at which its lines fit. */
public final class TextLayoutHelper {
    private TextLayoutHelper() {
    }

    public static final class Result {
        public final float textSize;

        Result(float textSize) {
            this.textSize = textSize;
        }
    }

    /** Null when the box has no size yet. */
    public static Result fit(TextPaint basePaint, CharSequence text, int width, int height, float maxSize) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        TextPaint paint = new TextPaint(basePaint);
        float size = maxSize;
        while (size > 1) {
            paint.setTextSize(size);
            StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
            if (layout.getHeight() <= height) {
                break;
            }
            size -= 1;
        }
        return new Result(size);
    }
}
