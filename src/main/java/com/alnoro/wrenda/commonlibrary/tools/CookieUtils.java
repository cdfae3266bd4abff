package com.alnoro.wrenda.commonlibrary.tools;

import android.webkit.CookieManager;

/** The cookies of the app's web views and sign-in pages. */
public final class CookieUtils {
    private CookieUtils() {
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
