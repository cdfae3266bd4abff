/*
 * Logs a screen event under its action name, with category, label and value as JSON properties; a
 * JSONException falls back to logging the action with no properties.
 */
package com.alnoro.jallator.analytics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import tracking.Analytics;

/** Screen events, recorded through the app's analytics log. */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    public static void sendEvent(Context context, String category, String action, String label, Long value) {
        try {
            // The context isn't read; org.json's put with a null label or value removes that key
            // rather than storing it.
            Analytics.logger.log(action, new JSONObject().put("category", category).put("label", label).put("value", value));
        } catch (JSONException e) {
            Analytics.logger.log(action, null);
        }
    }
}
