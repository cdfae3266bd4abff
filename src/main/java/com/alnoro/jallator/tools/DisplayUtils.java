package com.alnoro.jallator.tools;

import com.alnoro.jallator.AppContext;

/** Screen measures. */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dipToPixels(float dip) {
        return Math.round(dip * AppContext.getResource().getDisplayMetrics().density);
    }
}
