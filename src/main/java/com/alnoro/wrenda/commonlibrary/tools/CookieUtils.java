package com.alnoro.wrenda.commonlibrary.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.webkit.CookieManager;

/** The cookies of the app's web views and sign-in pages. */
public final class CookieUtils {
    private CookieUtils() {
    }

    /** The system reports memory low: background caching should wait. */
    public static boolean isLowMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.lowMemory;
    }

    /** Forgets every cookie (a signed-out account's sessions on the web pages). */
    public static void deleteAllCookies() {
        try {
            CookieManager manager = CookieManager.getInstance();
            manager.removeAllCookies(null);
            manager.flush();
        } catch (Exception e) {
            Logger.e("CookieUtils", e.toString());
        }
    }
}
