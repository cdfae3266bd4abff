package com.alnoro.wrenda.commonlibrary.tracking;

import org.json.JSONException;
import org.json.JSONObject;

import tracking.Analytics;

/** Gallery navigation events, recorded through the app's analytics log. */
public final class EventTracker {
    private EventTracker() {
    }

    public static void logAlbumClick(String source, String albumName) {
        log("PhotoSelection.Album.Tapped", "Album", albumName, source);
    }

    public static void logEntryClick(String source, String entry) {
        log("PhotoSelection.Entry.Tapped", "Entry", entry, source);
    }

    public static void logYearClick(int year, String source) {
        log("PhotoSelection.Year.Tapped", "Year", year, source);
    }

    private static void log(String event, String key, Object value, String source) {
        try {
            Analytics.logger.log(event, new JSONObject().put("Source", source).put(key, value));
        } catch (JSONException e) {
            Analytics.logger.log(event, null);
        }
    }
}
