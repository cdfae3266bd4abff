package model

/** Header row of a group of photos (an album, a month), with its count and select-all state. */
open class GalleryGroup(val source: GallerySource, val name: String, var count: Int, tag: String? = null) : GalleryBean() {
    var allSelected = false
    val key: String get() = tag ?: name

    init {
        this.tag = tag
    }

    override val sourceType get() = source
    override val galleryId get() = "group:$key"
    override val galleryName get() = name
    override val iconThumbnailPath: String? get() = null
    override val downloadPath: String? get() = null
    override fun isImageType() = false
}
