/*
 * Maps one Instagram media object onto the gallery bean contract. Type checks compare media_type
 * with the companion constants, and all three path properties resolve through iconThumbnailPath,
 * which chooses between the video thumbnail and the media url. The timestamp string is parsed into
 * epoch milliseconds.
 */
package com.zalrolix.gallerylib.instagram.bean

import model.GalleryBean
import model.GallerySource
import xd.DateFormats

data class InstagramBean(
    val id: String?,
    val media_type: String?,
    val media_url: String?,
    val thumbnail_url: String?,
    val permalink: String?,
    val timestamp: String?,
    val username: String?
) : GalleryBean() {

    override fun isImageType(): Boolean {
        return media_type == MEDIA_TYPE_IMAGE
    }

    override val sourceType: GallerySource
        get() {
        return GallerySource.GALLERY_SOURCE_INSTAGRAM
    }

    override val galleryId: String
        get() {
        // Falls back to the inherited defaultId when the response has no id.
        return id ?: defaultId
    }

    override val iconThumbnailPath: String?
        get() {
        // Videos show thumbnail_url, and every other type, carousel albums included, shows
        // media_url; a missing url becomes an empty string, not null.
        return if (media_type == MEDIA_TYPE_VIDEO) thumbnail_url ?: "" else media_url ?: ""
    }

    override val galleryLowResPath: String?
        get() {
        return iconThumbnailPath
    }

    override val downloadPath: String?
        get() {
        return iconThumbnailPath
    }

    override val galleryMimeType: String?
        get() {
        // Only IMAGE gets a mime type, so videos and albums return null.
        return if (isImageType()) "image/jpg" else null
    }

    override val galleryTimestamp: Long
        get() {
        // Any exception from parsing yields 0 instead of propagating.
        return try {
            DateFormats.facebookDateFormat.parse(timestamp).time
        } catch (e: Exception) {
            0
        }
    }

    // Equality and hashing are those of the base gallery bean, not the data class fields.
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    companion object {
        /**
         * Image
         */
        const val MEDIA_TYPE_IMAGE = "IMAGE"

        /**
         * Video.
         *
         * In [InstagramBean], [thumbnail_url] is used as the preview of a video.
         */
        const val MEDIA_TYPE_VIDEO = "VIDEO"

        /**
         * Album.
         *
         * Indicates that a media is a CAROUSEL_ALBUM.
         */
        const val MEDIA_TYPE_CAROUSEL_ALBUM = "CAROUSEL_ALBUM"
    }
}
