/*
 * One page of results, next page token, and any error.
 */
package com.zalrolix.gallerylib.jallator.bean

data class SearchResponseBody<T>(val data: List<T>, val nextPageToken: Int?, val error: Throwable?)
