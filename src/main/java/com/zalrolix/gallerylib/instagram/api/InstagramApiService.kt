package com.zalrolix.gallerylib.instagram.api

import com.google.gson.JsonObject
import com.zalrolix.gallerylib.api.GalleryApiService
import com.zalrolix.gallerylib.instagram.bean.InstagramBean
import com.zalrolix.gallerylib.instagram.bean.SearchResponseBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Retrofit endpoints for the Instagram media API. Every fixed path starts with "/", so Retrofit
 * resolves it against the host of the base URL and drops any path the base URL carries. Suspend
 * calls return the parsed body and throw on a non-2xx reply. refreshTokenSync instead returns a
 * Call that the caller must execute or enqueue itself. Map entries are sent under their keys as
 * given.
 */
interface InstagramApiService : GalleryApiService {

    /**
     * Requests the current user's media objects.
     */
    @GET("/me/media")
    suspend fun media(
        @Query("fields") fields: String,
        @Query("limit") limit: Int,
        @Query("access_token") accessToken: String?
    ): SearchResponseBody

    /**
     * Requests the next page of media by its full url.
     *
     * req: [SearchResponseBody.paging] -> next
     */
    @GET
    suspend fun next(@Url url: String?): SearchResponseBody

    /**
     * Requests the children media objects of a CAROUSEL_ALBUM media object.
     */
    @GET("/{id}/children")
    suspend fun children(
        @Path("id") id: String,
        @Query("fields") fields: String,
        @Query("access_token") accessToken: String?
    ): SearchResponseBody

    /**
     * Requests the given fields of a single media object.
     */
    @GET("/{ig_media_id}")
    suspend fun mediaInfo(
        @Path("ig_media_id") id: String,
        @Query("fields") fields: String,
        @Query("access_token") accessToken: String?
    ): InstagramBean

    /**
     * Refresh the access_token before it expires.
     */
    @GET("/refresh_access_token")
    suspend fun refreshToken(@QueryMap params: Map<String, String>): JsonObject

    /**
     * Refresh the access_token before it expires.
     */
    @GET("/refresh_access_token")
    fun refreshTokenSync(@QueryMap params: Map<String, String>): Call<JsonObject>

    /**
     * Exchange long-lived user access token from a short-lived token.
     */
    @GET("/access_token")
    suspend fun exchangeToken(@QueryMap params: Map<String, String>): JsonObject

    /**
     * Exchanges an authorization code for a user access token.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("/oauth/access_token")
    suspend fun token(@FieldMap params: Map<String, String>): JsonObject
}
