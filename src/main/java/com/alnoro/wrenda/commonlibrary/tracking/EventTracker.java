package com.alnoro.wrenda.commonlibrary.tracking;

import org.json.JSONException;
import org.json.JSONObject;

import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback;

import tracking.Analytics;

/** Gallery navigation, workflow and page-view events, recorded through the app's analytics log. */
public final class EventTracker {
    private static final EventTracker instance = new EventTracker();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return instance;
    }

    /** The callback is the server's in the app; here the event only goes to the local log. */
    public void trackEvent(String event, ApiCallback callback) {
        Analytics.logger.log(event, null);
    }

    public void trackPageView(String page, ApiCallback callback) {
        Analytics.logger.log("PageView." + page, null);
    }

    /** An event by category, action and label. */
    public void track(String category, String action, String label) {
        log(category + "." + action, "Label", label, category);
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
