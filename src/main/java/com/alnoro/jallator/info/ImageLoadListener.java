/*
 * Image-loading listener whose started, failed and complete callbacks all do nothing, for loads
 * where a listener must be passed but no reaction to the outcome is wanted.
 */
package com.alnoro.jallator.info;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public final class ImageLoadListener extends SimpleImageLoadingListener {
    @Override
    public final void onLoadingStarted(String imageUri, View view) {
    }

    /**
     * Failures are dropped silently; the reason is neither logged nor retried.
     */
    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }
}
