package bean

import model.GalleryBean
import model.GallerySource

/**
 * An entry of an album list: a folder of device photos, a year or month, or a row that heads or
 * closes a section. The folder type order is fixed: pages dispatch on its ordinal.
 */
class AlbumItem(
    val folderType: FolderType,
    val name: String,
    /** The album's route id (bucket id, "all", "camera"); empty for rows that are not albums. */
    val path: String = "",
    val count: Int = 0,
    val coverPath: String? = null,
    tag: String? = null
) : GalleryBean() {
    enum class FolderType {
        FOLDER_TYPE_ALL, FOLDER_TYPE_CAMERA, FOLDER_TYPE_TITLE, FOLDER_TYPE_YEAR, FOLDER_TYPE_RECENT, FOLDER_TYPE_MONTH,
        FOLDER_TYPE_YEAR_GROUP, FOLDER_TYPE_ALBUM, FOLDER_TYPE_VIEW_ALL, FOLDER_TYPE_OTHER, FOLDER_TYPE_EMPTY
    }

    init {
        this.tag = tag
    }

    override val sourceType get() = GallerySource.GALLERY_SOURCE_LOCAL
    override val galleryId get() = "${folderType.name}:$path:${tag ?: name}"
    override val galleryName get() = name
    override val iconThumbnailPath get() = coverPath
    override val downloadPath get() = coverPath
    override fun isImageType() = false
}
