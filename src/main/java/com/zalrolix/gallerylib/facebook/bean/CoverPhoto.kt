/*
 * Identifies an album's cover photo by its id and creation time.
 */
package com.zalrolix.gallerylib.facebook.bean

data class CoverPhoto(val id: String?, val created_time: String?) {
    override fun toString(): String {
        return "CoverPhoto(id=$id, created_time=$created_time)"
    }
}
