package mf

import model.GalleryBean
import model.GallerySource
import qf.CloudFile

/** A OneDrive file or folder; a fake folder stands for the photos of a folder that also holds folders. */
class CloudFileBean(val file: CloudFile, val isFake: Boolean = false, private val name: String? = null) : GalleryBean() {
    override val sourceType get() = GallerySource.GALLERY_SOURCE_ONEDRIVE
    override val galleryId get() = (file.id ?: defaultId) + if (isFake) "#photos" else ""
    override val galleryName get() = name ?: file.name ?: ""
    override val iconThumbnailPath: String? get() = file.thumbnailUrl
    override val downloadPath: String? get() = file.downloadUrl
    override val galleryMimeType: String? get() = file.mimeType
    override var galleryWidth: Int = 0
        get() = file.width.takeIf { it > 0 } ?: field
    override var galleryHeight: Int = 0
        get() = file.height.takeIf { it > 0 } ?: field
    override fun isImageType() = !isFake && file.mimeType?.startsWith("image/") == true
}
