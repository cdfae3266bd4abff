/*
 * Data holder whose snake_case property names match JSON keys directly; every field is nullable,
 * so absent keys stay null.
 */
package com.zalrolix.gallerylib.bean.zalrolix

data class JsonObj(
    val access_token: String?,
    val user_id: Long?,
    val expires_in: Long?,
    val scope: String?,
    val token_type: String?,
    val id_token: String?,
    val refresh_token: String?
)
