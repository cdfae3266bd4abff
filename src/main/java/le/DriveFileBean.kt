package le

import com.google.api.services.drive.model.File
import model.GalleryBean
import model.GallerySource

/** A Google Drive file; folders are not images. */
class DriveFileBean(val file: File) : GalleryBean() {
    override val sourceType get() = GallerySource.GALLERY_SOURCE_GOOGLE_DRIVE
    override val galleryId get() = file.id ?: defaultId
    override val galleryName get() = file.name ?: ""
    override val iconThumbnailPath: String? get() = file.thumbnailLink
    override val downloadPath: String? get() = file.webContentLink
    override val galleryMimeType: String? get() = file.mimeType
    override fun isImageType() = file.mimeType?.startsWith("image/") == true
}
