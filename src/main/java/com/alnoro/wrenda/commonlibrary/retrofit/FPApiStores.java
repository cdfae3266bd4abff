package com.alnoro.wrenda.commonlibrary.retrofit;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** Requests of the app's server that the shared libraries make. */
public interface FPApiStores {
    /** Whether live chat takes customers of the country now: "accept", "redirect_url", else "title"/"message". */
    @GET("api?method=app.get_livechat_info")
    Call<JSONObject> getLiveChatInfo(@Query("country") String country);
}
