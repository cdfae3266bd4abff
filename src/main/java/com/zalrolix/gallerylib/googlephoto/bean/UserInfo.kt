/*
 * Holds a user's profile fields under snake_case names; every field is non-null.
 */
package com.zalrolix.gallerylib.googlephoto.bean

data class UserInfo(
    val email: String,
    val family_name: String,
    val given_name: String,
    val id: String,
    val locale: String,
    val name: String,
    val picture: String,
    val verified_email: Boolean
)
