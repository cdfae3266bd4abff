/*
 * Holds one page of items, its next-page token and any error.
 */
package com.zalrolix.gallerylib.googlephoto.bean

data class SearchResponseBody<T, NXT>(
    val mediaItems: List<T>?,
    val nextPageToken: NXT,
    var error: Throwable?,
)
