package items

import model.GalleryBean
import model.GallerySource
import java.util.Calendar

/** A photo on the device, as MediaStore lists it. Its id is its file path. */
class PhotoItem(
    val path: String,
    val name: String,
    val mimeType: String?,
    val size: Long,
    val width: Int,
    val height: Int,
    val orientation: Int,
    /** When it was taken, in milliseconds. */
    val dateTaken: Long,
    /** When the file last changed, in seconds, as MediaStore keeps it (the bean reports milliseconds). */
    val dateModified: Long,
    val bucketId: String,
    val bucketName: String
) : GalleryBean() {
    init {
        val c = Calendar.getInstance().apply { timeInMillis = dateTaken }
        tag = "${c.get(Calendar.YEAR)}/${c.get(Calendar.MONTH)}"
        galleryWidth = width
        galleryHeight = height
    }

    override val sourceType get() = GallerySource.GALLERY_SOURCE_LOCAL
    override val galleryId get() = path
    override val galleryName get() = name
    override val iconThumbnailPath get() = path
    override val downloadPath get() = path
    override val galleryMimeType get() = mimeType
    override val galleryOrientation get() = orientation
    override val galleryTimestamp get() = dateTaken
    override val galleryModifyTimestamp get() = dateModified * 1000
    override val gallerySize get() = size
    override fun isImageType() = true
}
