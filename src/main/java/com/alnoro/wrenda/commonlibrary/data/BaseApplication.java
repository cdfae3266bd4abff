package com.alnoro.wrenda.commonlibrary.data;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * The application object shared by the libraries: {@link com.alnoro.jallator.AppContext#getApplication()}
 * returns it, and work is posted through it to the main thread.
 */
public class BaseApplication extends Application {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    private final java.util.concurrent.ExecutorService background = java.util.concurrent.Executors.newSingleThreadExecutor();

    /** Runs the work on the app's background thread, in order. */
    public void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }

    /** Runs at once when already on the main thread, else posts. */
    public void postOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
