package com.zalrolix.fp.commonbusiness.pornidentify;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The server's content check of an uploaded photo. */
public interface PronIdentifyService {
    @FormUrlEncoded
    @POST("api?method=app.identify_photo")
    Call<JSONObject> identifyPhotoSync(@Field("guid") String guid);
}
