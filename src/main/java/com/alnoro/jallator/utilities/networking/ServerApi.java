package com.alnoro.jallator.utilities.networking;

import org.json.JSONException;
import org.json.JSONObject;

import tracking.Analytics;

/** The app's server calls that only report: an A/B test event goes to the local analytics log. */
public final class ServerApi {

    private static final ServerApi instance = new ServerApi();

    public interface ServerCallback {
        void onSuccess(JSONObject jsonObject);

        void onFailure(JSONObject jsonObject);
    }

    public static ServerApi getsInstance() {
        return instance;
    }

    public void trackTestEvent(String testName, String variation, String action, ServerCallback callback) {
        try {
            JSONObject event = new JSONObject().put("test", testName).put("variation", variation).put("action", action);
            Analytics.logger.log("ab_test_event", event);
            callback.onSuccess(event);
        } catch (JSONException e) {
            callback.onFailure(null);
        }
    }
}
