/*
 * Maps album data onto GalleryBean as a Facebook-sourced, non-image entry. A null id falls back to
 * defaultId, a null name to an empty string, and the download path is always empty.
 */
package com.zalrolix.gallerylib.facebook.bean

import model.GalleryBean
import model.GallerySource

data class Album(
        val id: String?,
        val name: String?,
        val created_time: String?,
        val cover_photo: CoverPhoto?,
        var count: Int?
) : GalleryBean() {
    override val sourceType: GallerySource get() = GallerySource.GALLERY_SOURCE_FACEBOOK

    override val galleryId: String get() {
        return id ?: defaultId
    }

    override val galleryName: String get() {
        return name ?: ""
    }

    override val iconThumbnailPath: String? get() {
        // The id "me" gets a fixed thumbnail address. Other ids build a query from the cover
        // photo, so a null cover_photo or field appears as the text null.
        return if (id == "me") {
            "https://www.photos.example/facebook_album_of_me_thumbnails"
        } else {
            "https://www.photos.example/facebook_album_thumbnails" + "?cover_photo_id=${cover_photo?.id}&created_time=${cover_photo?.created_time}"
        }
    }

    override val downloadPath: String? get() = ""

    override fun isImageType(): Boolean = false

    override fun equals(other: Any?): Boolean {
        // Overriding here stops the data class from generating field-based equality, so comparison
        // follows GalleryBean.
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

}
