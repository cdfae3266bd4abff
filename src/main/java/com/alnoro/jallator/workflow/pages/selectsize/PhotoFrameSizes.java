package com.alnoro.jallator.workflow.pages.selectsize;

import android.graphics.Bitmap;
import android.graphics.RectF;

import controller.AppController;

/** The frames an easel photo sits in, and the window each leaves for the photo (frame units). */
public final class PhotoFrameSizes {

    public enum PhotoFrameSize {
        PORTRAIT, LANDSCAPE, SQUARE
    }

    public static final RectF[] frameRects = {new RectF(0, 0, 5, 7), new RectF(0, 0, 7, 5), new RectF(0, 0, 6, 6)};

    private PhotoFrameSizes() {
    }

    /** A square size takes the square frame; otherwise the photo's own shape picks it. */
    public static PhotoFrameSize checkPhotoSize(AppController.SizeDescription size, Bitmap bitmap) {
        if (size != null && size.width == size.height) return PhotoFrameSize.SQUARE;
        return bitmap.getWidth() < bitmap.getHeight() ? PhotoFrameSize.PORTRAIT : PhotoFrameSize.LANDSCAPE;
    }
}
