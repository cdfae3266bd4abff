/*
 * Declares the keyword search call on its own interface, outside GalleryApiService, returning the
 * same response shape as the Photos search endpoint and paged with pageSize and pageToken.
 */
package com.zalrolix.gallerylib.googlephoto.api

import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.googlephoto.bean.SearchResponseBody
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Query

interface GooglePhotoKeywordSearchApiService {
    @GET("v1/mediaItems:keywordSearch")
    suspend fun keywordSearch(
        @HeaderMap headers: Map<String, String>,
        @Query("query") query: String,
        @Query("pageSize") pageSize: Int,
        @Query("pageToken") pageToken: String?,
    ): SearchResponseBody<GooglePhotoBean, String>
}
