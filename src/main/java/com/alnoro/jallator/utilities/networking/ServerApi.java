package com.alnoro.jallator.utilities.networking;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import api.OrderApi;
import tracking.Analytics;

/**
 * The app's server calls: customer requests are sent like the order API's (method in the query,
 * parameters as a form); an A/B test event only goes to the local analytics log.
 */
public final class ServerApi {

    private static final ServerApi instance = new ServerApi();

    /** Hears on the main thread; a reply whose "result" is not true counts as a failure. */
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

    /** The printable thumbnails of an order's photos. */
    public void getPrintableThumbnailPhotos(String orderId, ServerCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        send("customer.get_printable_thumbnail_photos", params, callback);
    }

    private void send(String method, HashMap<String, String> params, ServerCallback callback) {
        OrderApi.addSessionKeyIfHave(params);
        OrderApi.getsInstance().sendRequest(OrderApi.getMethodNameQueryMap(method), params, new OrderApi.OrderCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(JSONObject response) {
                callback.onFailure(response);
            }
        });
    }
}
