package com.zalrolix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalrolix.taskmanager.Tasker;
import com.zalrolix.taskmanager.TaskerParameters;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import nj.TaskerBase;

import org.json.JSONArray;
import org.json.JSONException;

import com.alnoro.wrenda.commonlibrary.tools.Logger;
import executor.TaskQuery;

import com.alnoro.jallator.AppContext;
import device.DeviceUtils;
import files.StorageUtils;

/**
 * A helper class which loads and caches images.
 */
public final class MDResourceHelper {
    /**
     * Created on first use by getInstance(). The constructor builds the three shared
     * DisplayImageOptions, so cachedOptions, bannerOptions and lowMemoryOptions exist only after an
     * instance has been made.
     */
    public static MDResourceHelper instance;

    /**
     * Hands a non-empty URL to the background prefetch pool and ignores a null or empty one. The
     * second argument is always passed as 1 and addDownLoadCacheTask does not read it.
     */
    public static void preloadImage(String url) {
        if (!TextUtils.isEmpty(url))
            DownloadAndCacheImageTask.addDownLoadCacheTask(url, 1);
    }

    /**
     * Preload the image of the banners.
     *
     * @param bannerUrls the arrays of banner image urls.
     */
    public static void preloadBannerUrls(JSONArray bannerUrls) {
        // A null or empty array only logs, and nothing is prefetched.
        if (bannerUrls != null && bannerUrls.length() > 0) {
            //初始化Banner的图片list
            for (int i = 0; i < bannerUrls.length(); i++) {
                // Each entry is read on its own, so an entry that cannot be read is printed and
                // skipped while the rest are still prefetched.
                try {
                    preloadImage(bannerUrls.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger.error("MDResourceHelper", "initPicMap--->bannerUrls == null!");
        }
    }

    /**
     * Loads url into imageView, decoded toward imageSize, or toward the screen size when imageSize
     * is null. placeholderResId is the placeholder resource shown on an empty URL or a failed load,
     * and -1 disables it. The callback gets a null bitmap on an empty URL or a failure, and the decoded
     * bitmap on success.
     */
    public static void displayImage(String url, ImageSize imageSize, ImageView imageView, int placeholderResId, DisplayImageOptions displayOptions, final ImageLoadCallback imageLoadCallback) {
        // An empty URL returns without calling the loader. The callback still runs so a caller
        // waiting on it always hears back.
        if (url == null || url.length() <= 0) {
            if (placeholderResId != -1 && imageView != null) {
                imageView.setImageResource(placeholderResId);
            }
            if (imageLoadCallback != null) {
                imageLoadCallback.onImageLoaded(url, imageView, null);
            }
            return;
        }
        // The default target is the full screen, for example 1080x2340 on a screen of that
        // resolution.
        if (imageSize == null) {
            imageSize = new ImageSize(
                    DeviceUtils.getScreenSize(AppContext.getApplication()).getWidth(),
                    DeviceUtils.getScreenSize(AppContext.getApplication()).getHeight());
        }
        final NonViewAware imageSizeScaleType = new NonViewAware(imageSize, ViewScaleType.CROP);
        ImageLoader.getInstance().displayImage(url, imageSizeScaleType, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.error("MDResourceHelper", "image load start: " + imageUri);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure the placeholder replaces whatever the view showed. This happens only
                // when a placeholder was given and a view exists.
                if (placeholderResId != -1 && imageView != null) {
                    imageView.setImageResource(placeholderResId);
                }
                Logger.error("MDResourceHelper", "image load failed: " + imageUri);
                if (imageLoadCallback != null) {
                    imageLoadCallback.onImageLoaded(imageUri, imageView, null);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
                if (imageLoadCallback != null) {
                    imageLoadCallback.onImageLoaded(imageUri, imageView, bitmap);
                }
                Logger.error("MDResourceHelper", "image load complete: " + imageUri);
            }
        });
    }

    /**
     * Singleton access method
     */
    public static MDResourceHelper getInstance() {
        // Created on the first call. Every later call returns the same object.
        if (MDResourceHelper.instance == null)
            MDResourceHelper.instance = new MDResourceHelper();
        return MDResourceHelper.instance;
    }

    /**
     * Loads an image for the given view; local paths are not cached on disk.
     */
    public static void displayImageInView(ImageView imageView, DisplayImageOptions displayOptions, ImageLoadingListener listener, ImageSize targetImageSize, String url) {
        if (imageView != null) {
            ImageLoader.getInstance();
            imageView.clearAnimation();
            // Clears the old image at once, so it is not shown while the new one loads.
            if (displayOptions != null && displayOptions.isResetViewBeforeLoading()) {
                imageView.setImageDrawable(null);
            }
        }
        // The scale type follows the view's own ScaleType, or is FIT_INSIDE when there is no view.
        ViewScaleType scaleType = imageView == null ? ViewScaleType.FIT_INSIDE : ViewScaleType.fromImageView(imageView);
        NonViewAware imageSizeScaleType = new NonViewAware(targetImageSize, scaleType);
        // Local files are already on the device, so disk caching is turned off for them. The
        // options are copied, which leaves the caller's shared DisplayImageOptions unchanged.
        if (displayOptions != null && displayOptions.isCacheOnDisk() && !TextUtils.isEmpty(url) && StorageUtils.isLocalPath(url)) {
            DisplayImageOptions.Builder newBuilder = new DisplayImageOptions.Builder().cloneFrom(displayOptions);
            newBuilder.cacheOnDisk(false);
            displayOptions = newBuilder.build();
        }
        ImageLoader.getInstance().displayImage(url, imageSizeScaleType, displayOptions, listener);
    }

    /**
     * Constructor
     */
    public MDResourceHelper() {
        // Three presets. cachedOptions caches on disk, scales by IN_SAMPLE_INT and ARGB_8888, and
        // clears the view first. bannerOptions is the same but keeps the shown image until the new
        // one arrives. lowMemoryOptions caches only in memory and uses RGB_565. RGB_565 takes 2
        // bytes per pixel against 4, so a 1500x1500 bitmap needs about 4.5 MB instead of 9 MB.
        DisplayImageOptions.Builder cacheOptionsBuilder = new DisplayImageOptions.Builder();
        cacheOptionsBuilder.resetViewBeforeLoading(true);
        cacheOptionsBuilder.cacheOnDisk(true);
        cacheOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        cacheOptionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
        cacheOptionsBuilder.considerExifParams(true);
        this.cachedOptions = cacheOptionsBuilder.build();

        DisplayImageOptions.Builder cacheSafeOptionsBuilder = new DisplayImageOptions.Builder();
        // The view is not cleared to blank between banner loads.
        cacheSafeOptionsBuilder.resetViewBeforeLoading(false);
        cacheSafeOptionsBuilder.cacheOnDisk(true);
        cacheSafeOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        cacheSafeOptionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
        cacheSafeOptionsBuilder.considerExifParams(true);
        this.bannerOptions = cacheSafeOptionsBuilder.build();

        DisplayImageOptions.Builder lowMemoryOptionsBuilder = new DisplayImageOptions.Builder();
        lowMemoryOptionsBuilder.resetViewBeforeLoading(true);
        lowMemoryOptionsBuilder.cacheInMemory(true);
        lowMemoryOptionsBuilder.cacheOnDisk(false);
        lowMemoryOptionsBuilder.considerExifParams(true);
        lowMemoryOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        lowMemoryOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        this.lowMemoryOptions = lowMemoryOptionsBuilder.build();
    }

    /**
     * Loading a given image and notifying it's caller.
     *
     * @param url             the url of the image to load.
     * @param targetImageSize the desired target image size for decoding.
     * @param imageView       the imageview to receive the bitmap if load succeeds.
     * @param failResId       the image to show when load failed. Set as -1 to disable.
     * @param callback        the call back, got notified when loading complete or failed.
     */
    public final void loadBanner(String url, ImageSize targetImageSize, final ImageView imageView, final int failResId, final ImageLoadCallback callback) {
        // The callback is never called when the view is null or the URL is empty. With an empty
        // URL only failResId is applied.
        if (imageView == null) {
            Logger.error("MDResourceHelper", "loadBanner--->imageview==null!");
        } else if (url != null && url.length() > 0) {
            final BannerImageLoadListener listener = new BannerImageLoadListener(failResId, imageView, callback);
            DisplayImageOptions opts;
            // Local paths and "drawable" URIs skip the disk cache, as in displayImageInView.
            // bannerOptions is copied, never changed, because every banner load shares it.
            if (!TextUtils.isEmpty(url) && (StorageUtils.isLocalPath(url) || url.startsWith("drawable"))) {
                DisplayImageOptions originOpt = this.bannerOptions;
                DisplayImageOptions.Builder newBuilder = new DisplayImageOptions.Builder().cloneFrom(originOpt);
                newBuilder.cacheOnDisk(false);
                opts = newBuilder.build();
            } else {
                opts = this.bannerOptions;
            }
            displayImageInView(imageView, opts, listener, targetImageSize, url);
        } else {
            if (failResId != -1) {
                imageView.setImageResource(failResId);
            }
            Logger.error("MDResourceHelper", "loadBanner--->m_cur_banner_url==null!");
        }
    }

    /**
     * Load an common image(not Banner) and notify the caller when finished.
     *
     * @param url       the url of the image.
     * @param imageView the imageview to receive the bitmap if load succeeds.
     * @param callback  the callback
     */
    public final void loadImage(String url, ImageView imageView, ImageLoadCallback callback) {
        // Decodes toward a 1500x1500 bound.
        loadImageSized(url, new ImageSize(MDResourceHelper.MAX_IMAGE_WIDTH, MDResourceHelper.MAX_IMAGE_WIDTH), imageView, callback);
    }

    /**
     * Load an common image and specify the target imageSize.
     *
     * @param url             the url of the image.
     * @param targetImageSize the desired target image size for decoding.
     * @param imageView       the imageview to receive the bitmap if load succeeds.
     * @param callback        the callback.
     */
    public final void loadImageSized(String url, ImageSize targetImageSize, ImageView imageView, ImageLoadCallback callback) {
        // Screens with density 3 or more, and PAD_3x4 devices, get the low-memory preset.
        // Otherwise no options are passed. No placeholder is used (-1).
        displayImage(
                url,
                targetImageSize,
                imageView,
                -1,
                AppContext.getApplication().getResources().getDisplayMetrics().density >= 3
                        || DeviceUtils.checkDeviceType(AppContext.getApplication()) == DeviceUtils.DeviceType.PAD_3x4
                        ? this.lowMemoryOptions : null,
                callback
        );
    }

    /**
     * Load the image as a bitmap and return it to the caller.
     */
    public final void loadImageCallback(String url, ImageSize targetImageSize, ImageLoadCallback callback) {
        // Chooses options the same way as loadImageSized but with no view, so the bitmap reaches
        // only the callback.
        displayImage(
                url,
                targetImageSize,
                null,
                -1,
                AppContext.getApplication().getResources().getDisplayMetrics().density >= 3
                        || DeviceUtils.checkDeviceType(AppContext.getApplication()) == DeviceUtils.DeviceType.PAD_3x4
                        ? this.lowMemoryOptions : null,
                callback
        );
    }

    /**
     * Load the image as a bitmap and return it to the caller in the listener.
     */
    public final void loadImageListener(String url, ImageLoadingListener listener) {
        // Always decodes toward 512x512 with cachedOptions, whatever the screen density.
        ImageSize targetSize = new ImageSize(MDResourceHelper.THUMB_IMAGE_SIZE, MDResourceHelper.THUMB_IMAGE_SIZE);
        NonViewAware imageSizeScaleType = new NonViewAware(targetSize, ViewScaleType.FIT_INSIDE);
        ImageLoader.getInstance().displayImage(url, imageSizeScaleType, this.cachedOptions, listener);
    }

    // 图片请求参数
    private static final int MAX_IMAGE_WIDTH = 1500;
    private static final int THUMB_IMAGE_SIZE = 512;
    public final DisplayImageOptions cachedOptions;
    public final DisplayImageOptions bannerOptions;
    public final DisplayImageOptions lowMemoryOptions;

    /**
     * Interface for the image load callback.
     */
    public interface ImageLoadCallback {
        void onImageLoaded(String url, View imageView, Bitmap bitmap);
    }

    /**
     * Prefetches images through Glide. There are two entry points: the static addDownLoadCacheTask
     * on the shared executor, and doWork when run as a Tasker with a "url" input.
     */
    public static class DownloadAndCacheImageTask extends Tasker {
        public final String url;
        /**
         * URLs are added and never removed, so each URL is queued at most once for the life of the
         * process, even when its load failed.
         */
        public static final List<String> pendingUrls = Collections.synchronizedList(new ArrayList<>());
        public static final Executor executor = TaskQuery.getNewThreadPoolExecutor(2_000);

        public DownloadAndCacheImageTask(Context context, TaskerParameters workerParameters) {
            super(context, workerParameters);
            url = workerParameters.getInputData().getString("url");
        }

        public static void addDownLoadCacheTask(String url, int i) {
            Log.d("MDResourceHelper", new StringBuilder(" [")
                    .append(Thread.currentThread().getName())
                    .append("] addDownLoadCacheTask: ")
                    .append(url)
                    .toString());
            if (!TextUtils.isEmpty(url) && !pendingUrls.contains(url)) {
                pendingUrls.add(url);
                executor.execute(() -> {
                    try {
                        // get() blocks this pool thread until Glide finishes or fails. Failures
                        // are only printed.
                        Glide.with(AppContext.getApplication()).load(url).submit().get();
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                });
            }
        }

        @Override
        public final TaskerBase.Result doWork() {
            // A task without a "url" input fails at once, without calling Glide.
            if (TextUtils.isEmpty(url)) {
                return TaskerBase.Result.failure();
            }
            try {
                // Success only means Glide finished the load. The bitmap itself is dropped.
                Glide.with(getAppContext()).load(this.url).submit().get();
                return TaskerBase.Result.success();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
                return TaskerBase.Result.failure();
            }
        }
    }
}
