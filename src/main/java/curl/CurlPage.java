package curl;

import android.graphics.Bitmap;

/** One leaf of the book: a picture or a plain colour on each side (1 front, 2 back). */
public class CurlPage {
    public static final int SIDE_FRONT = 1;
    public static final int SIDE_BACK = 2;
    public Bitmap frontBitmap;
    public Bitmap backBitmap;
    public int frontColor;
    public int backColor;

    public void setPageBitmap(Bitmap bitmap, int side) {
        if (side == SIDE_FRONT) frontBitmap = bitmap;
        else backBitmap = bitmap;
    }

    public void setPageColor(int color, int side) {
        if (side == SIDE_FRONT) {
            frontColor = color;
            frontBitmap = null;
        } else {
            backColor = color;
            backBitmap = null;
        }
    }
}
