package bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/** Pictures of views, and mirrored pictures for the back of a leaf. */
public final class BitmapUtils {

    /** The view drawn at width x height over bgColor (-2: no background). */
    public static Bitmap getCachedBmpOfView(View view, int width, int height, int bgColor) {
        if (width <= 0 || height <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (bgColor != -2) canvas.drawColor(bgColor);
        if (view.getWidth() != width || view.getHeight() != height) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        view.draw(canvas);
        return bitmap;
    }

    /** The picture mirrored left to right. */
    public static Bitmap getBitmapFlipper(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1f, 1f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }
}
