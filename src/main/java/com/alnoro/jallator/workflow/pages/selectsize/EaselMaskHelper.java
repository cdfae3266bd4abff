package com.alnoro.jallator.workflow.pages.selectsize;

import android.graphics.Rect;
import android.graphics.RectF;

/** The easel mask image of a frame, in pixels: 100 a frame unit, 150 for the large (8x10) easel. */
public final class EaselMaskHelper {

    private EaselMaskHelper() {
    }

    public static Rect getEaselMaskImageCommon(PhotoFrameSizes.PhotoFrameSize frameSize, String sizeType) {
        RectF frame = PhotoFrameSizes.frameRects[frameSize.ordinal()];
        int scale = sizeType != null && sizeType.endsWith("8x10") ? 150 : 100;
        return new Rect(0, 0, Math.round(frame.width() * scale), Math.round(frame.height() * scale));
    }
}
