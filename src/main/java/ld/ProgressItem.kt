package ld

import model.GalleryBean
import model.GallerySource

/** The row shown while the next page of a list loads. */
class ProgressItem(private val source: GallerySource) : GalleryBean() {
    override val sourceType get() = source
    override val galleryId get() = "progress"
    override val iconThumbnailPath: String? get() = null
    override val downloadPath: String? get() = null
    override fun isImageType() = false
}
