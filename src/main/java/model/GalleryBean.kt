package model

import java.util.UUID

/**
 * One entry of a gallery list: a photo, or a row that is not one (album, header, footer). Two
 * beans are the same entry when source and id match.
 */
abstract class GalleryBean {
    abstract val sourceType: GallerySource
    abstract val galleryId: String
    abstract val iconThumbnailPath: String?
    abstract val downloadPath: String?
    open val galleryName: String get() = ""
    open val galleryLowResPath: String? get() = null
    open val galleryMimeType: String? get() = null
    open val galleryOrientation: Int get() = 0
    open val galleryTimestamp: Long get() = 0
    open val galleryModifyTimestamp: Long get() = 0
    open val gallerySize: Long get() = 0
    // Transient: beans read from JSON (Gson) keep their own fields of these names.
    @Transient
    open var galleryWidth: Int = 0
    @Transient
    open var galleryHeight: Int = 0
    /** Grouping key such as "2021/3" for the month a photo belongs to. */
    open var tag: String? = null

    /** Stands in for a missing source id, so id-less entries stay distinct. */
    @delegate:Transient
    protected val defaultId: String by lazy { UUID.randomUUID().toString() }

    abstract fun isImageType(): Boolean

    override fun equals(other: Any?): Boolean =
        other is GalleryBean && other.sourceType == sourceType && other.galleryId == galleryId

    override fun hashCode(): Int = sourceType.hashCode() * 31 + galleryId.hashCode()
}
