/*
 * One page of media results, with an optional error and paging links.
 */
package com.zalrolix.gallerylib.instagram.bean

import java.io.Serializable

data class SearchResponseBody(
    val data: List<InstagramBean>?,
    val error: Error?,
    val paging: Paging?
) : Serializable
