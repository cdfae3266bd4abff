/*
 * Converts dp to pixels by the display density, rounded to the nearest pixel: 16dp at density
 * 2.625 gives 42 pixels.
 */
package com.alnoro.wrenda.commonlibrary.tools.display;

import com.alnoro.jallator.AppContext;

/** Density-independent pixels to screen pixels. */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(float dp) {
        return Math.round(dp * AppContext.getResource().getDisplayMetrics().density);
    }
}
