/*
 * Declares a Retrofit endpoint: one form-encoded POST to "." (the base URL itself), with
 * caller-built query, header and field maps. getServiceSync returns a Call that the caller must
 * run. getService suspends and yields the parsed JsonObject directly.
 */
package com.zalrolix.gallerylib.api

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface GalleryApiService {
    @FormUrlEncoded
    @POST(".")
    fun getServiceSync(
        @QueryMap query: Map<String, String>,
        @HeaderMap headers: Map<String, String>,
        @FieldMap params: Map<String, String>
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST(".")
    suspend fun getService(
        @QueryMap query: Map<String, String>,
        @HeaderMap headers: Map<String, String>,
        @FieldMap params: Map<String, String>
    ): JsonObject
}
