package com.alnoro.jallator.info;

import com.alnoro.jallator.tools.AppPreferences;

/** Switches of the developer settings, kept in the app's preferences. */
public final class DeveloperPreferences {

    private DeveloperPreferences() {
    }

    /** The workflow can go on: the price table is in. */
    public static boolean isReady() {
        return Price.getInstance().hasPriceData();
    }

    public static boolean isFaceDetectionEnabled() {
        return AppPreferences.instance().getBoolean("dev_face_detection", true);
    }

    /** The colour shown around a photo that doesn't fill its tile. */
    public static String getSpaceColor() {
        return AppPreferences.instance().getString("dev_space_color", "#FFFFFF");
    }
}
