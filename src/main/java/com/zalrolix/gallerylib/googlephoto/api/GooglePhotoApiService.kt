/*
 * Declares Retrofit suspend endpoints for the Google Photos Library v1 API: listing albums and
 * shared albums, looking up a single album or media item, filtered search and batch fetch. Every
 * call takes a header map built by the caller, and request credentials have to travel in it.
 */
package com.zalrolix.gallerylib.googlephoto.api

import com.zalrolix.gallerylib.api.GalleryApiService
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumsResponseBody
import com.zalrolix.gallerylib.googlephoto.bean.BatchGetResult
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.googlephoto.bean.SearchRequestBody
import com.zalrolix.gallerylib.googlephoto.bean.SearchResponseBody
import com.zalrolix.gallerylib.googlephoto.bean.SharedAlbumsResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface GooglePhotoApiService : GalleryApiService {
    /**
     * Listing is paged. Retrofit leaves a null pageToken out of the query, which requests the
     * first page, and each later page passes back the token from the previous response.
     */
    @GET("v1/sharedAlbums")
    suspend fun sharedAlbums(
        @HeaderMap headers: Map<String, String>,
        @Query("pageSize") pageSize: Int,
        @Query("pageToken") pageToken: String?,
    ): SharedAlbumsResponseBody

    @GET("v1/albums")
    suspend fun albums(
        @HeaderMap headers: Map<String, String>,
        @Query("pageSize") pageSize: Int,
        @Query("pageToken") pageToken: String?,
    ): AlbumsResponseBody<String>

    @GET("v1/albums/{albumId}")
    suspend fun album(
        @HeaderMap headers: Map<String, String>,
        @Path("albumId") albumId: String,
    ): Album

    @POST("v1/mediaItems:search")
    suspend fun search(
        @HeaderMap headers: Map<String, String>,
        @Body body: SearchRequestBody,
    ): SearchResponseBody<GooglePhotoBean, String>

    /**
     * Retrofit expands the list into one mediaItemIds parameter per id.
     */
    @GET("v1/mediaItems:batchGet")
    suspend fun batchGet(
        @HeaderMap headers: Map<String, String>,
        @Query("mediaItemIds") mediaItemIds: List<String>,
    ): BatchGetResult

    @GET("v1/mediaItems/{mediaItemId}")
    suspend fun get(
        @HeaderMap headers: Map<String, String>,
        @Path("mediaItemId") mediaItemId: String,
    ): GooglePhotoBean

}
