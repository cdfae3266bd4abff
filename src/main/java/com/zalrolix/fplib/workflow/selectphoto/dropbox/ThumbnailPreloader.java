/*
 * Preloads thumbnails into the image loader's memory and disk caches from one process-wide queue
 * of URLs. Callers enqueue URLs, then call start, which submits corePoolSize workers to a small
 * thread pool. Each worker takes the newest URL, asks ImageLoader to load it and waits on lock
 * until the load callback fires, so each worker has at most one load in flight. A worker ends when
 * the queue is empty, memory is reported low, or shutdown sets stopped, clears the queue and wakes
 * waiting workers.
 */
package com.zalrolix.fplib.workflow.selectphoto.dropbox;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.alnoro.wrenda.commonlibrary.tools.CookieUtils;
import com.alnoro.wrenda.commonlibrary.tools.Logger;
import com.zalrolix.fplib.FPLibApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayDeque;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThumbnailPreloader {

    private static String logTag = "b";
    private static final ThumbnailPreloader instance = new ThumbnailPreloader();
    /**
     * Workers wait on this monitor for their load to finish. Callbacks and shutdown call notifyAll
     * on it.
     */
    public final Object lock = new Object();
    /**
     * Both the pool's core size and the number of workers each start call submits.
     */
    static int corePoolSize = 2;
    /**
     * Loaded images go to both caches. RGB_565 uses two bytes per pixel and has no alpha channel.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Ends both the drain loop and the wait for a callback. shutdown sets it and start clears it.
     */
    private boolean stopped;

    /**
     * Guarded by its own monitor. New URLs go to the tail and takeNext also takes from the tail.
     */
    ArrayDeque<String> pendingUrls;
    ThreadPoolExecutor executor;

    private ThumbnailPreloader() {
        this.stopped = false;
        pendingUrls = new ArrayDeque<String>();
        final RejectedTaskHandler rejectedTaskHandler = new RejectedTaskHandler();
        ThreadFactory threadFactory = Executors.defaultThreadFactory();
        // Two core threads, up to four threads and a queue of two. With four workers already
        // submitted, the fifth and sixth get new threads, and any further one goes to
        // RejectedTaskHandler and is dropped.
        executor = new ThreadPoolExecutor(
                corePoolSize,
                4,
                10, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(2),
                threadFactory, rejectedTaskHandler);
    }


    private void drainQueue() {
        try {
            if (pendingUrls.size() > 0 && !stopped &&
                    !CookieUtils.isLowMemory(FPLibApp.getInstance().getContext().getApplicationContext())) {

                while (pendingUrls.size() > 0 && !stopped &&
                        !CookieUtils.isLowMemory(FPLibApp.getInstance().getContext().getApplicationContext())) {
                    final String url = takeNext();
                    // An array so the anonymous listener can set the flag. An empty URL counts as
                    // done at once, so the wait below is skipped.
                    final boolean[] done = {TextUtils.isEmpty(url)};
                    if (!TextUtils.isEmpty(url)) {
                        ImageLoader.getInstance().loadImage(url, displayOptions, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                Logger.d(logTag, imageUri + " failed:" + failReason.toString());
                                synchronized (lock) {
                                    done[0] = true;
                                    lock.notifyAll();
                                }
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                Logger.d(logTag, imageUri + " complete.");
                                synchronized (lock) {
                                    done[0] = true;
                                    lock.notifyAll();
                                }
                            }
                        });
                    }
                    // The flag is checked under the lock the callbacks use, so a callback that
                    // fires before this point is not missed. The loop also ends on stop, and an
                    // InterruptedException ends the worker through the outer catch.
                    synchronized (lock) {
                        while (!done[0] && !stopped) {
                            lock.wait();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(logTag, e.toString());
        }
    }

    public static ThumbnailPreloader sharedController() {
        return instance;
    }

    /**
     * Clears stopped, rebuilds the pool if it was shut down and submits corePoolSize workers. It
     * returns false if submission threw. A worker that finds the queue empty ends at once.
     */
    public boolean start() {
        boolean returnValue = false;

        try {
            // A shut-down pool accepts no work, so a new one is built after any earlier shutdown.
            this.stopped = false;
            if (executor.isShutdown()) {
                final RejectedTaskHandler rejectedTaskHandler = new RejectedTaskHandler();
                ThreadFactory threadFactory = Executors.defaultThreadFactory();
                executor = new ThreadPoolExecutor(
                        corePoolSize,
                        4,
                        10, TimeUnit.SECONDS,
                        new ArrayBlockingQueue<Runnable>(2),
                        threadFactory, rejectedTaskHandler);
            }
            for (int i = 0; i < corePoolSize; i++) {
                executor.execute(new PreloadWorker());
            }
            returnValue = true;

        } catch (Exception e) {
            Logger.d(logTag, e.toString());
        }
        return returnValue;
    }

    /**
     * The order matters: stopped is set first so woken workers leave their waits and loops, the
     * queue is cleared, then the pool stops taking tasks. Running workers are not interrupted;
     * they end after the current check.
     */
    public void shutdown() {
        try {
            Logger.d(logTag, "ShutDown");
            this.stopped = true;
            synchronized (this.pendingUrls) {
                this.pendingUrls.clear();
            }
            synchronized (lock) {
                lock.notifyAll();
            }
            executor.shutdown();
        } catch (Exception e) {
            Logger.d(logTag, e.toString());
        }
    }


    public class PreloadWorker implements Runnable {

        @Override
        public void run() {
            drainQueue();
            Logger.d(logTag, " finish!");
        }
    }

    /**
     * Null and empty URLs are refused with false. A URL already queued is moved to the tail, so it
     * is taken next and never queued twice. contains and remove scan the whole queue.
     */
    public boolean enqueue(String url) {
        synchronized (this.pendingUrls) {
            if (TextUtils.isEmpty(url))
                return false;

            if (this.pendingUrls.contains(url)) {
                this.pendingUrls.remove(url);
                this.pendingUrls.addLast(url);
                return true;
            } else {
                this.pendingUrls.addLast(url);
                return true;
            }
        }
    }

    public void removeFromQueue(String url) {

        synchronized (this.pendingUrls) {
            if (this.pendingUrls.contains(url)) {
                this.pendingUrls.remove(url);
            }
        }
    }

    /**
     * Get the next url to download.
     * It's synchronized so there won't be race conditions with multiple tasks
     * started from the executor.
     *
     * @return The url of the resource to download.
     */
    public String takeNext() {
        String url = "";
        synchronized (this.pendingUrls) {
            if (this.pendingUrls.size() > 0) {
                // Taking the tail means the URLs queued most recently load first. Since enqueue
                // keeps no duplicates, remove drops exactly this entry.
                url = this.pendingUrls.getLast();
                this.pendingUrls.remove(url);
                return url;
            } else {
                return url;
            }
        }
    }

    public class RejectedTaskHandler implements RejectedExecutionHandler {

        /**
         * Logs a task that the executor rejected; the task is discarded.
         *
         * @param runnable the runnable task requested to be executed
         * @param executor the executor attempting to execute this task
         */
        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
            Logger.d(logTag, runnable.toString() + "is rejected.");
        }
    }

}
