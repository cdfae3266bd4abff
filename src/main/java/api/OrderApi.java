package api;

import android.text.TextUtils;

import com.alnoro.jallator.AppContext;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/** Requests of the order API: the method name goes in the query, the parameters as a form. */
public final class OrderApi {

    /** Hears on the main thread; a reply whose "result" is not true counts as a failure. */
    public interface OrderCallback {
        void onSuccess(JSONObject response);

        void onFailure(JSONObject response);
    }

    interface Service {
        @FormUrlEncoded
        @POST("api")
        Call<JSONObject> send(@QueryMap Map<String, String> query, @FieldMap Map<String, String> params);
    }

    private static final OrderApi sInstance = new OrderApi();

    public static OrderApi getsInstance() {
        return sInstance;
    }

    public static HashMap<String, String> getMethodNameQueryMap(String methodName) {
        HashMap<String, String> query = new HashMap<>();
        query.put("method", methodName);
        return query;
    }

    /** Adds the signed-in user's session key as "key". */
    public static void addSessionKeyIfHave(HashMap<String, String> params) {
        String key = AppContext.getSessionKey();
        if (!TextUtils.isEmpty(key)) {
            params.put("key", key);
        }
    }

    /**
     * A page of the customer's orders after lastOrderId (the first page when it is empty) whose
     * shipments are as late as one of lateness ("Not Late", "Late", "Very Late", "Dormant").
     */
    public void fetchOrders(String email, String lastOrderId, ArrayList<String> lateness, OrderCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        if (email != null) params.put("email", email);
        if (!TextUtils.isEmpty(lastOrderId)) params.put("last_order_id", lastOrderId);
        params.put("lateness", new JSONArray(lateness).toString());
        addSessionKeyIfHave(params);
        sendRequest(getMethodNameQueryMap("customer.get_orders"), params, callback);
    }

    /** Where a calendar of the size prints its holidays ("holiday_slot"), for the month it starts. */
    public void requestHolidaySlot(String sizeCode, String startDate, String sizeId, String theme, OrderCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("size_code", sizeCode);
        params.put("start_date", startDate);
        if (sizeId != null) params.put("size_id", sizeId);
        if (theme != null) params.put("theme", theme);
        addSessionKeyIfHave(params);
        sendRequest(getMethodNameQueryMap("calendar.get_holiday_slot"), params, callback);
    }

    public void sendRequest(HashMap<String, String> query, HashMap<String, String> params, final OrderCallback callback) {
        ApiClientHolder.request(ApiClientHolder.getService(Service.class).send(query, params), new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                JSONObject response = (JSONObject) data;
                if (response.optBoolean("result")) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(response);
                }
            }

            @Override
            public void onFailure(String msg) {
                JSONObject response = new JSONObject();
                try {
                    response.put("result", false).put("error", msg);
                } catch (JSONException ignored) {
                }
                callback.onFailure(response);
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
