/*
 * Forwards messages to logcat at each level; the two-argument e also keeps a bounded, lock-guarded
 * text of recent errors, which getScreenLog reads and clearScreenLog empties.
 */
package com.alnoro.wrenda.commonlibrary.tools;

import android.util.Log;

/** The libraries' log: tag and message to logcat. */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String msg) {
        // String.valueOf makes a null message log as the text null.
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, Throwable tr) {
        Log.d(tag, String.valueOf(tr), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        // Appending holds the same lock as getScreenLog and clearScreenLog, so the three do not
        // interleave.
        synchronized (SCREEN_LOG) {
            SCREEN_LOG.append(tag).append(": ").append(msg).append('\n');
            // Keeps only the last 8000 characters: at a length of 8050, the oldest 50 are dropped.
            if (SCREEN_LOG.length() > 8000) SCREEN_LOG.delete(0, SCREEN_LOG.length() - 8000);
        }
    }

    /** The errors logged lately, for a debug panel on screen. */
    private static final StringBuilder SCREEN_LOG = new StringBuilder();

    public static String getScreenLog() {
        synchronized (SCREEN_LOG) {
            return SCREEN_LOG.toString();
        }
    }

    public static void clearScreenLog() {
        synchronized (SCREEN_LOG) {
            SCREEN_LOG.setLength(0);
        }
    }

    /**
     * Unlike the two-argument e, this one writes to logcat only, not to the screen log.
     */
    public static void e(String tag, String msg, Throwable error) {
        Log.e(tag, String.valueOf(msg), error);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String msg) {
        e("App", msg);
    }
}
