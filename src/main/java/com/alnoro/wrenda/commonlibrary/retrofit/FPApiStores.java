package com.alnoro.wrenda.commonlibrary.retrofit;

import com.alnoro.jallator.AppContext;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.GET;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The photo library's requests of the app's server: the method name goes in the query, the
 * parameters (with the signed-in user's session key) as a form.
 */
public interface FPApiStores {
    /** Whether live chat takes customers of the country now: "accept", "redirect_url", else "title"/"message". */
    @GET("api?method=app.get_livechat_info")
    Call<JSONObject> getLiveChatInfo(@Query("country") String country);

    @FormUrlEncoded
    @POST("api")
    Call<JSONObject> send(@QueryMap Map<String, String> query, @FieldMap Map<String, String> params);

    /** A page of the user's own photo albums. */
    default Call<JSONObject> getAlbumList(String offset, String limit) {
        return send(method("photo.get_album_list"), params("offset", offset, "limit", limit));
    }

    /** A page of the photos of one album of the user's. */
    default Call<JSONObject> getAlbumInfo(String id, String type, String offset, String limit) {
        return send(method("photo.get_album_info"), params("album_id", id, "type", type, "offset", offset, "limit", limit));
    }

    /** Trades a Google sign-in's server auth code for its tokens (the server holds the client secret). */
    default Call<JSONObject> getGoogleAccessToken(String redirectUrl, String grantType, String code) {
        return send(method("google.get_access_token"), params("redirect_uri", redirectUrl, "grant_type", grantType, "code", code));
    }

    default Call<JSONObject> refreshGoogleAccessToken(String refreshToken, String grantType) {
        return send(method("google.get_access_token"), params("refresh_token", refreshToken, "grant_type", grantType));
    }

    @FormUrlEncoded
    @POST
    Call<JSONObject> postTo(@Url String url, @FieldMap Map<String, String> params);

    /** Posts the parameters that have a value to an address of the server (an API method's, with its query). */
    default Call<JSONObject> remoteUpload(String url, Map<String, ?> params) {
        return postTo(url, strings(params));
    }

    /** What the user chose on a post-checkout offer ("SEEN"...). */
    default Call<JSONObject> postPcuChoice(String choiceId, String choice) {
        return send(method("app.post_pcu_choice"), params("choice_id", choiceId, "choice", choice));
    }

    @FormUrlEncoded
    @POST("api")
    Observable<JSONObject> sendObservable(@QueryMap Map<String, String> query, @FieldMap Map<String, String> params);

    /** The address of a preview picture the server makes of a design's form values (with its accessoryId, productId). */
    default Observable<String> getImagePreviewData(Map<String, ?> form) {
        return sendObservable(method("app.get_image_preview"), strings(form)).map(j -> j.getJSONObject("data").getString("preview_url"));
    }

    /** A book design's preview pictures for its form values, per SKU ("sku"; "partial" asks for the cover only). */
    default Observable<JSONObject> getISeeMePreviewData(Map<String, ?> params) {
        return sendObservable(method("app.get_iseeme_preview"), strings(params));
    }

    static Map<String, String> strings(Map<String, ?> values) {
        Map<String, String> fields = new HashMap<>();
        for (Map.Entry<String, ?> e : values.entrySet()) {
            if (e.getValue() != null) fields.put(e.getKey(), e.getValue().toString());
        }
        return fields;
    }

    /** A product's designer data: templates, categories, pages, forms and SKUs. */
    default Call<JSONObject> getProductDesigner(String productCode) {
        return send(method("app.get_product_designer"), params("product_code", productCode));
    }

    static Map<String, String> method(String name) {
        Map<String, String> query = new HashMap<>();
        query.put("method", name);
        return query;
    }

    static Map<String, String> params(String... namesAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        String key = AppContext.getSessionKey();
        if (key != null && !key.isEmpty()) params.put("key", key);
        return params;
    }
}
