package com.alnoro.wrenda.commonlibrary.retrofit;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/** Plain requests through the app's client: the JSON a full URL answers. */
public interface ApiStores {
    @GET
    Call<JSONObject> getJSONFromUrl(@Url String url);
}
