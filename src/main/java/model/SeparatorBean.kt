package model

/** A row of a drive list that is no file: a section title spanning the row; it ignores clicks. */
class SeparatorBean(val source: GallerySource, val title: String) : GalleryBean() {
    override val sourceType get() = source
    override val galleryId get() = "separator:$title"
    override val galleryName get() = title
    override val iconThumbnailPath: String? get() = null
    override val downloadPath: String? get() = null
    override fun isImageType() = false
}
