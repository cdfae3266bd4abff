package mf

import model.GalleryBean
import model.GallerySource
import qf.CloudFile

/** A OneDrive file. */
class CloudFileBean(val file: CloudFile) : GalleryBean() {
    override val sourceType get() = GallerySource.GALLERY_SOURCE_ONEDRIVE
    override val galleryId get() = file.id ?: defaultId
    override val galleryName get() = file.name ?: ""
    override val iconThumbnailPath: String? get() = file.thumbnailUrl
    override val downloadPath: String? get() = file.downloadUrl
    override val galleryMimeType: String? get() = file.mimeType
    override fun isImageType() = file.mimeType?.startsWith("image/") == true
}
