/*
 * Maps one photo onto GalleryBean as a Facebook-sourced image with a fixed JPEG MIME type.
 * Timestamps come from parsing the date strings. Thumbnails prefer a rendition chosen from images,
 * and width and height can be overridden after construction.
 */
package com.zalrolix.gallerylib.facebook.bean

import model.GalleryBean
import model.GallerySource
import xd.DateFormats
import yd.ImageSources

data class FacebookBean(val name: String?,
                        val created_time: String?,
                        val updated_time: String?,
                        val height: Int?,
                        val id: String?,
                        val picture: String?,
                        val source: String?,
                        val width: Int?,
                        val images: List<Image>?) : GalleryBean() {
    override val sourceType: GallerySource get() = GallerySource.GALLERY_SOURCE_FACEBOOK

    override val galleryId: String
        get() {
        return id ?: defaultId
    }

    override val galleryName: String
        get() {
        return name ?: ""
    }

    override val galleryTimestamp: Long
        get() {
        val time = try {
            // Any exception while parsing yields 0 instead of propagating. galleryModifyTimestamp
            // below does the same for updated_time.
            DateFormats.facebookDateFormat.parse(created_time).time
        } catch (e: Exception) {
            0L
        }
        return time
    }

    override val galleryModifyTimestamp: Long
        get() {
        return try {
            DateFormats.facebookDateFormat.parse(updated_time).time
        } catch (e: Exception) {
            0
        }
    }

    override val iconThumbnailPath: String?
        get() {
        var path: String? = null
        images?.let {
            path = ImageSources.mediumSource(it)
        }
        // Falls back from the images-derived path to picture, then to an empty string, so the
        // result is never null.
        return path ?: picture ?: ""
    }

    override val downloadPath: String? get() = source ?: ""

    override val galleryMimeType: String? get() = "image/jpg"

    override val galleryLowResPath: String?
        get() {
        // The result is null when images is null, because there is no picture fallback here.
        return images?.let { ImageSources.source(it) }
    }

    override var galleryWidth: Int = width ?: 0
        get() = if (field <= 0) width ?: 0 else field
    override var galleryHeight: Int = height ?: 0
        get() = if (field <= 0) height ?: 0 else field

    override fun isImageType(): Boolean = true

    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
}
