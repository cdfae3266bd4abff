/*
 * Answers whether the device's active network has internet capability, asking the connectivity
 * service.
 */
package com.alnoro.wrenda.commonlibrary.tools.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/** The device's network state. */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** True while the active network offers internet access. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        // No capabilities object counts as no access; the capability says the network is meant to
        // reach the internet, not that it was checked to.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
