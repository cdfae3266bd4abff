package item

import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.Metadata
import model.GalleryBean
import model.GallerySource
import java.util.Locale

/**
 * A Dropbox entry: a folder, a photo, or a fake folder gathering the photos of a folder that also
 * holds folders. A photo's path is the db.tt link the upload resolves to a temporary link.
 */
class DropboxItem(val metadata: Metadata, val isFakeFolder: Boolean = false, private val name: String? = null) : GalleryBean() {
    override val sourceType get() = GallerySource.GALLERY_SOURCE_DROPBOX
    override val galleryId: String get() = (metadata as? FileMetadata)?.id ?: (metadata.pathLower ?: "") + if (isFakeFolder) "#photos" else ""
    override val galleryName: String get() = name ?: metadata.name
    override val iconThumbnailPath: String? get() = null
    override val downloadPath: String? get() = if (isImageType()) "https://db.tt" + metadata.pathLower else null
    override val galleryMimeType: String? get() = if (isImageType()) "image/" + metadata.name.substringAfterLast('.').lowercase(Locale.ROOT).replace("jpg", "jpeg") else null
    override val galleryTimestamp: Long get() = (metadata as? FileMetadata)?.clientModified?.time ?: 0
    override val gallerySize: Long get() = (metadata as? FileMetadata)?.size ?: 0

    override fun isImageType() = !isFakeFolder && metadata is FileMetadata && isImageName(metadata.name)

    companion object {
        fun isImageName(name: String) = name.lowercase(Locale.ROOT).let { n -> listOf("jpg", "jpeg", "png", "heic", "heif").any { n.endsWith(it) } }
    }
}
