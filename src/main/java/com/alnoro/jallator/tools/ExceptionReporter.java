/*
 * Writes caught errors to the local analytics log as "Exception" events, carrying either a message
 * or an exception's class name and message.
 */
package com.alnoro.jallator.tools;

import org.json.JSONException;
import org.json.JSONObject;

import tracking.Analytics;

/** Exceptions the app caught and carried on from, recorded in the local analytics log. */
public final class ExceptionReporter {

    private ExceptionReporter() {
    }

    public static void error(String message) {
        try {
            Analytics.logger.log("Exception", new JSONObject().put("message", message));
        } catch (JSONException ignored) {
            // If building the JSON fails, the event is still logged without data, so the error
            // still shows in the log.
            Analytics.logger.log("Exception", null);
        }
    }

    public static void sendExceptionToGA(Exception e) {
        try {
            Analytics.logger.log("Exception", new JSONObject().put("type", e.getClass().getName()).put("message", e.getMessage()));
        } catch (JSONException ignored) {
            Analytics.logger.log("Exception", null);
        }
    }
}
