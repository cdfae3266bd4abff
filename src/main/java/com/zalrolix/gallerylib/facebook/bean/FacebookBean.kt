package com.zalrolix.gallerylib.facebook.bean

import md.GalleryBean
import md.GallerySource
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
    override fun getSourceType(): GallerySource = GallerySource.GALLERY_SOURCE_FACEBOOK

    override fun getGalleryId(): String {
        return id ?: defaultId
    }

    override fun getGalleryName(): String {
        return name ?: ""
    }

    /**
     * Any exception while parsing created_time, such as a malformed value, gives 0 instead of
     * failing.
     */
    override fun getGalleryTimestamp(): Long {
        val time = try {
            DateFormats.facebookDateFormat.parse(created_time).time
        } catch (e: Exception) {
            0L
        }
        return time
    }

    override fun getGalleryModifyTimestamp(): Long {
        return try {
            DateFormats.facebookDateFormat.parse(updated_time).time
        } catch (e: Exception) {
            0
        }
    }

    /**
     * The medium image from images comes first, then picture, then an empty string, so the result
     * is never null.
     */
    override fun getIconThumbnailPath(): String? {
        var path: String? = null
        images?.let {
            path = ImageSources.mediumSource(it)
        }
        return path ?: picture ?: ""
    }

    override fun getDownloadPath(): String? = source ?: ""

    override fun getGalleryMimeType(): String? = "image/jpg"

    /**
     * This is null when images is null. It does not fall back to picture.
     */
    override fun getGalleryLowResPath(): String? {
        return images?.let { ImageSources.source(it) }
    }

    /**
     * A stored width of 0 or less falls back to the width field. For example, after
     * setGalleryWidth(0) it returns width, or 0 if that is null.
     */
    override fun getGalleryWidth(): Int {
        if (galleryWidth <= 0) return width ?: 0
        return galleryWidth
    }

    override fun getGalleryHeight(): Int {
        if (galleryHeight <= 0) return height ?: 0
        return galleryHeight
    }

    override fun setGalleryWidth(galleryWidth: Int) {
        this.galleryWidth = galleryWidth
    }

    override fun setGalleryHeight(galleryHeight: Int) {
        this.galleryHeight = galleryHeight
    }

    /**
     * These are set at construction from width and height, with 0 when null.
     */
    private var galleryWidth: Int = width ?: 0
    private var galleryHeight: Int = height ?: 0

    override fun isImageType(): Boolean = true

    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
}
