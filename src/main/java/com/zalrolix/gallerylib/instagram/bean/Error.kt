/*
 * Carries the code, message, type and trace id of an API error.
 */
package com.zalrolix.gallerylib.instagram.bean

import java.io.Serializable

data class Error(
    val code: Int?,
    val fbtrace_id: String?,
    val message: String?,
    val type: String?
) : Serializable
