/*
 * Adapts a photo record to GalleryBean, turning nullable fields into the paths, mime type,
 * timestamp and dimensions the gallery reads. Each property is derived on access; width and height
 * are writable but fall back to the record's values while unset or non-positive.
 */
package com.zalrolix.gallerylib.jallator.bean

import model.GalleryBean
import model.GallerySource

import image.ImageFormatFlags

import xd.DateFormats

data class Photo(val bytes:Long?,
                 val cart_id:String?,
                 val date:String?,
                 val height:Int?,
                 val id:String?,
                 val orientation:Int?,
                 val photo:String?,
                 val sizes: Sizes,
                 val url:String?,
                 val width:Int?,
                 val photo_fmt:String?,
                 val is_png:Boolean?,
                 val source: GallerySource?,
                 val highQuality:Boolean?,) : GalleryBean() {


    override val galleryId: String
        get() = id ?: defaultId
    override val galleryLowResPath: String?
        get() = sizes.ms?.url
    override val galleryMimeType: String?
        get() {
            // The list is rebuilt on each read, so png and webp are offered only while their
            // ImageFormatFlags switches are off.
            val mimes = mutableListOf("image/jpeg", "image/jpg", "image/heif","image/heic")
            if (!ImageFormatFlags.disablePng) {
                mimes.add("image/png")
            }
            if (!ImageFormatFlags.disableWebp) {
                mimes.add("image/webp")
            }
            for (m in mimes.toTypedArray()) {
                // Compares the subtype after the slash with photo_fmt, ignoring case: "PNG" gives
                // "image/png" unless png is disabled, and a null or unknown format gives null.
                if (m.split("/")[1].equals(photo_fmt, ignoreCase = true)) {
                    return m
                }
            }
            return null
        }
    override val galleryOrientation: Int
        get() = orientation ?: 0
    override val galleryTimestamp: Long
        get() {
            try {
                // No dash selects the plain format, a dash plus "T" selects ISO, and any other
                // dashed value selects the dashed format; any exception while parsing makes the
                // timestamp 0.
                val lmf = when {
                    date != null && !date.contains("-") -> DateFormats.plainFormat
                    date != null && date.contains("T") -> DateFormats.isoFormat
                    else -> DateFormats.dashedFormat
                }
                return lmf.parse(date).time
            } catch (e: Exception) { }
            return 0L
        }
    override val iconThumbnailPath: String
        get() = sizes.s?.url ?: url ?: ""
    override val sourceType: GallerySource
        get() = source ?: GallerySource.GALLERY_SOURCE_JALLATOR
    override val downloadPath: String
        get() = url ?: ""

    override val gallerySize: Long
        get() = 0
    override var galleryWidth: Int = width ?: 0
        get() = if (field <= 0) width ?: 0 else field
    override var galleryHeight: Int = height ?: 0
        get() = if (field <= 0) height ?: 0 else field
    override fun isImageType() = true

    /**
     * Delegates to GalleryBean in place of the data-class field comparison.
     */
    override fun equals(other: Any?): Boolean = super.equals(other)

    override fun hashCode(): Int = super.hashCode()
}
