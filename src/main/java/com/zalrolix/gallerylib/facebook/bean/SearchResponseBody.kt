/*
 * Carries one page of results, an optional GraphRequest for fetching the next page, and any error
 * raised.
 */
package com.zalrolix.gallerylib.facebook.bean

import com.facebook.GraphRequest

data class SearchResponseBody<out T>(val data: List<T>, val nextPageToken: GraphRequest?, val error: Throwable?) {
    override fun toString(): String {
        return "SearchResponseBody(data=$data, nextPageToken=$nextPageToken, error=$error)"
    }
}
