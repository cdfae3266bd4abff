/*
 * Declares the OAuth token calls: exchanging an authorization code, refreshing an access token
 * either from a coroutine or synchronously, and reading the signed-in user's profile.
 */
package com.zalrolix.gallerylib.googlephoto.api

import com.zalrolix.gallerylib.googlephoto.bean.GoogleAccount
import com.zalrolix.gallerylib.googlephoto.bean.UserInfo
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface GoogleTokenService {

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("oauth2/v4/token")
    suspend fun requestToken(
        @Field("code") code: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") client_secret: String,
        @Field("grant_type") grant_type: String = "authorization_code",
    ): GoogleAccount

    /**
     * Unlike refreshTokenSync, this suspend variant has no grant_type default, so every caller
     * must pass it explicitly.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("oauth2/v4/token")
    suspend fun refreshToken(
        @Field("client_id") clientId: String,
        @Field("client_secret") client_secret: String,
        @Field("refresh_token") refresh_token: String,
        @Field("grant_type") grant_type: String,
    ): GoogleAccount

    /**
     * Returns a Call that sends nothing until execute or enqueue is invoked, so it can be used
     * where coroutines are not available.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("oauth2/v4/token")
    fun refreshTokenSync(
        @Field("client_id") clientId: String,
        @Field("client_secret") client_secret: String,
        @Field("refresh_token") refresh_token: String,
        @Field("grant_type") grant_type: String = "refresh_token",
    ): Call<GoogleAccount>

    /**
     * The access token is sent as a query parameter rather than in a header.
     */
    @GET("oauth2/v1/userinfo")
    suspend fun userinfo(
        @Query("alt") alt: String,
        @Query("access_token") accessToken: String,
    ): UserInfo
}
