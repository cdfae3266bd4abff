/*
 * Models a Google Photos media item as a gallery bean. Each image variant is built by adding a
 * size or download suffix to baseUrl, while width, height and time are parsed from the metadata
 * strings, with fallbacks when they are missing or bad. The nested types follow the JSON nesting,
 * and BatchGetResult wraps the items returned by a batch call.
 */
package com.zalrolix.gallerylib.googlephoto.bean

import model.GalleryBean
import model.GallerySource

/** A Google Photos media item. Its baseUrl expires; "=d" downloads the original. */
data class GooglePhotoBean(
    val id: String?,
    val baseUrl: String?,
    val mimeType: String?,
    val filename: String?,
    val mediaMetadata: MediaMetadata?
) : GalleryBean() {
    data class MediaMetadata(val creationTime: String?, val width: String?, val height: String?, val photo: PhotoMetadata? = null)

    /** printMetadata.isHighQuality: the photo is large enough to print well. */
    data class PhotoMetadata(val printMetadata: PrintMetadata?)
    data class PrintMetadata(val isHighQuality: Boolean?)

    override val sourceType get() = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS
    override val galleryId get() = id ?: defaultId
    override val galleryName get() = filename ?: ""
    /**
     * Each path is baseUrl plus a suffix: for a baseUrl "u" the thumbnail is "u=w480-h480" and the
     * low-res image is "u=w800-h800"; a null baseUrl gives null.
     */
    override val iconThumbnailPath: String? get() = baseUrl?.let { "$it=w480-h480" }
    override val downloadPath: String? get() = baseUrl?.let { "$it=d" }
    override val galleryMimeType get() = mimeType
    override val galleryLowResPath: String? get() = baseUrl?.let { "$it=w800-h800" }
    override val galleryTimestamp: Long
        get() = try {
            // A missing or unparsable creationTime (Instant.parse needs an ISO-8601 instant)
            // yields 0.
            java.time.Instant.parse(mediaMetadata?.creationTime).toEpochMilli()
        } catch (e: Exception) {
            0
        }
    override var galleryWidth: Int = 0
        get() = mediaMetadata?.width?.toIntOrNull() ?: field
    override var galleryHeight: Int = 0
        get() = mediaMetadata?.height?.toIntOrNull() ?: field
    override fun isImageType() = mimeType?.startsWith("image/") == true

    /**
     * Equality and hashing come from GalleryBean, not from this data class's fields.
     */
    override fun equals(other: Any?) = super.equals(other)
    override fun hashCode() = super.hashCode()
}

/** The answer of mediaItems:batchGet. */
data class BatchGetResult(val mediaItemResults: List<MediaItemResult>?) {
    data class MediaItemResult(val mediaItem: GooglePhotoBean?)
}
