package com.zalrolix.gallerylib.googlephoto.bean

/** A Google sign-in as the token endpoint answers it; expire_time (ms) is set when it is kept. */
data class GoogleAccount(
    val access_token: String?,
    val refresh_token: String?,
    val expires_in: Long?,
    val scope: String?,
    val token_type: String?,
    val id_token: String?
) {
    var expire_time: Long? = null
}
