package le

import com.google.api.services.drive.model.File
import model.GalleryBean
import model.GallerySource

/**
 * A Google Drive file; folders are not images. A fake folder stands for the photos of a folder that
 * also holds folders, under its own name.
 */
class DriveFileBean(val file: File, val isFakeFolder: Boolean = false, private val name: String? = null) : GalleryBean() {
    override val sourceType get() = GallerySource.GALLERY_SOURCE_GOOGLE_DRIVE
    override val galleryId get() = (file.id ?: defaultId) + if (isFakeFolder) "#photos" else ""
    override val galleryName get() = name ?: file.name ?: ""
    override val iconThumbnailPath: String? get() = file.thumbnailLink
    override val downloadPath: String? get() = file.webContentLink
    override val galleryMimeType: String? get() = file.mimeType
    override val galleryTimestamp: Long get() = file.createdTime?.value ?: 0
    override val gallerySize: Long get() = file.getSize() ?: 0
    override var galleryWidth: Int = 0
        get() = file.imageMediaMetadata?.width ?: field
    override var galleryHeight: Int = 0
        get() = file.imageMediaMetadata?.height ?: field
    override fun isImageType() = !isFakeFolder && file.mimeType?.startsWith("image/") == true
}
