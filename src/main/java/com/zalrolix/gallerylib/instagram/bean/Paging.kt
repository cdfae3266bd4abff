package com.zalrolix.gallerylib.instagram.bean

import com.zalrolix.gallerylib.bean.zalrolix.Cursors
import java.io.Serializable

/**
 * When a response contains a list of results, a cursor object is provided
 * to help paginate through return results.
 */
data class Paging(
    val cursors: Cursors?,
    val next: String?, // full url of the next page
    val previous: String? // full url of the previous page
) : Serializable
