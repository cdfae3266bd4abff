package com.alnoro.jallator.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tracking.Analytics;

/** Records, in the local analytics log, the cart a user starts over with and why. */
public final class CartReorderTracker {

    public enum ReorderReason {
        REASON_REORDER
    }

    private static final CartReorderTracker instance = new CartReorderTracker();

    public static CartReorderTracker getInstance() {
        return instance;
    }

    public void track(JSONArray contents, ReorderReason reason) {
        try {
            Analytics.logger.log("Cart.Reorder", new JSONObject().put("reason", reason.name()).put("items", contents.length()));
        } catch (JSONException e) {
            Analytics.logger.log("Cart.Reorder", null);
        }
    }
}
