/*
 * An image loader listener that always writes into the ImageView given at construction, not the
 * view the loader passes in. On failure it shows the fallback resource. In both cases the optional
 * callback hears the URI, with a null bitmap standing for failure.
 */
package com.zalrolix.common;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** Shows a loaded banner in its view, or failResId (unless -1) when it fails, and tells the callback. */
final class BannerImageLoadListener extends SimpleImageLoadingListener {
    private final int failResId;
    private final ImageView imageView;
    private final MDResourceHelper.ImageLoadCallback callback;

    BannerImageLoadListener(int failResId, ImageView imageView, MDResourceHelper.ImageLoadCallback callback) {
        this.failResId = failResId;
        this.imageView = imageView;
        this.callback = callback;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // A failResId of -1 leaves whatever the view already shows.
        if (failResId != -1) {
            imageView.setImageResource(failResId);
        }
        if (callback != null) {
            // The callback tells failure from success only by this null bitmap.
            callback.onImageLoaded(imageUri, imageView, null);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        imageView.setImageBitmap(loadedImage);
        if (callback != null) {
            callback.onImageLoaded(imageUri, imageView, loadedImage);
        }
    }
}
