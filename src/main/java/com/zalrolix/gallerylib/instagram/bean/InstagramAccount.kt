package com.zalrolix.gallerylib.instagram.bean

/**
 * Represents a stored Instagram user token.
 */
data class InstagramAccount(
    val access_token: String?,
    val token_type: String? = null,
    val expires_in: Int = 0,
    var expiration_time: Long
)
