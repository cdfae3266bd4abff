package com.alnoro.jallator.utilities.networking;

import org.json.JSONObject;

import java.util.HashMap;

import api.OrderApi;

/** Requests of the customer API, sent like the order API's: method in the query, parameters as a form. */
public final class ServerApi {

    /** Hears on the main thread; a reply whose "result" is not true counts as a failure. */
    public interface ServerCallback {
        void onSuccess(JSONObject result);

        void onFailure(JSONObject result);
    }

    private static final ServerApi sInstance = new ServerApi();

    public static ServerApi getsInstance() {
        return sInstance;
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
