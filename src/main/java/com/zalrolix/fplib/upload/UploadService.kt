package com.zalrolix.fplib.upload

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.QueryMap
import retrofit2.http.Tag
import retrofit2.http.Url

import ta.RequestTag

/**
 * Retrofit interface for two POST calls whose full URL is passed in each call, with the query map
 * appended as query parameters. One sends fields form-encoded. The other sends a multipart body of
 * named text parts and one file part, and attaches a RequestTag.Upload as the request's tag. Both
 * return Call<JSONObject>, so the Retrofit instance needs a converter that yields JSONObject.
 */
interface UploadService {
    @POST
    @FormUrlEncoded
    fun postRequestSync(@Url url: String, @QueryMap query: HashMap<String, String>, @FieldMap fields: HashMap<String, String>): Call<JSONObject>

    @POST
    @Multipart
    fun postRequestTypedFileUpload(
        @Url url: String,
        @QueryMap query: HashMap<String, String>,
        @PartMap parts: HashMap<String, RequestBody>,
        @Part file: MultipartBody.Part,
        @Tag requestTag: RequestTag.Upload,
    ): Call<JSONObject>
}
