/*
 * Holds one page of shared albums with a continuation token and error.
 */
package com.zalrolix.gallerylib.googlephoto.bean

data class SharedAlbumsResponseBody(
    val sharedAlbums: List<Album>?,
    val nextPageToken: String?,
    val error: Throwable?,
)
