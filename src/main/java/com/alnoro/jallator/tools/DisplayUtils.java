package com.alnoro.jallator.tools;

import android.content.Context;

import com.alnoro.jallator.AppContext;
import com.alnoro.wrenda.commonlibrary.tools.network.NetworkUtils;

/** Screen measures and the connection. */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dipToPixels(float dip) {
        return Math.round(dip * AppContext.getResource().getDisplayMetrics().density);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
