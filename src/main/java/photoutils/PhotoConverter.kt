/*
 * Converts between the gallery library's GallerySource and GalleryBean and the picker's Source and
 * Photo. One map drives both directions of the source conversion, and toPhoto copies the bean's
 * fields one by one. readExif fills a local photo's width, height and orientation from its file's
 * EXIF tags on the IO dispatcher.
 */
package photoutils

import androidx.exifinterface.media.ExifInterface
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId
import com.zalrolix.fplib.workflow.selectphoto.v2.toGalleryBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.GalleryBean
import model.GallerySource
import java.io.File

/** Between the gallery's beans and sources and the picker's photos and sources. */
object PhotoConverter {
    /**
     * toSource reads this map forwards and toSOURCE searches it by value, so the reverse lookup
     * returns the first key whose Source matches.
     */
    private val sources = mapOf(
        GallerySource.GALLERY_SOURCE_UNKNOWN to Source.Unknown,
        GallerySource.GALLERY_SOURCE_LOCAL to Source.Local,
        GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS to Source.Picasa,
        GallerySource.GALLERY_SOURCE_GOOGLE_DRIVE to Source.GoogleDrive,
        GallerySource.GALLERY_SOURCE_FACEBOOK to Source.Facebook,
        GallerySource.GALLERY_SOURCE_INSTAGRAM to Source.Instagram,
        GallerySource.GALLERY_SOURCE_DROPBOX to Source.Dropbox,
        GallerySource.GALLERY_SOURCE_ONEDRIVE to Source.OneDrive,
        GallerySource.GALLERY_SOURCE_JALLATOR to Source.JallaTor
    )

    @JvmStatic
    fun toSource(source: GallerySource): Source = sources[source] ?: Source.Unknown

    @JvmStatic
    fun toSOURCE(source: Source): GallerySource = when (source) {
        // These two picker sources are not in the map, so they are folded into Dropbox and local
        // before the map is searched. Any other unmapped source becomes unknown.
        Source.DropboxListAll -> GallerySource.GALLERY_SOURCE_DROPBOX
        Source.RecentPhotos -> GallerySource.GALLERY_SOURCE_LOCAL
        else -> sources.entries.firstOrNull { it.value == source }?.key ?: GallerySource.GALLERY_SOURCE_UNKNOWN
    }

    @JvmStatic
    fun toPhoto(bean: GalleryBean): Photo = Photo().apply {
        from = toSource(bean.sourceType)
        id = bean.galleryId
        name = bean.galleryName
        path = bean.downloadPath
        // When there is no low-resolution path, the full download path is used.
        lowResPath = bean.galleryLowResPath ?: bean.downloadPath
        thumbPath = bean.iconThumbnailPath
        mimeType = bean.galleryMimeType
        // A size of zero or less is written as an empty string, not "0".
        size = if (bean.gallerySize > 0) bean.gallerySize.toString() else ""
        width = bean.galleryWidth
        height = bean.galleryHeight
        orientation = bean.galleryOrientation
        timestamp = bean.galleryTimestamp
        takenTime = bean.galleryTimestamp
    }

    @JvmStatic
    fun toGalleryBean(photo: Photo): GalleryBean =
        UniquePhotoId(photo.from, photo.id, photo.thumbPath, photo.path).toGalleryBean()

    /** Fills size and orientation of a device photo from its EXIF data. */
    suspend fun readExif(photo: Photo) = withContext(Dispatchers.IO) {
        // Only a device photo whose path names an existing regular file is read; any other photo
        // is returned untouched.
        val file = photo.path?.let { File(it) }?.takeIf { photo.from == Source.Local && it.isFile } ?: return@withContext
        try {
            val exif = ExifInterface(file.absolutePath)
            // A missing or zero tag keeps the photo's current value; for example, an EXIF width of
            // 0 leaves width as it was.
            exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0).takeIf { it > 0 }?.let { photo.width = it }
            exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0).takeIf { it > 0 }?.let { photo.height = it }
            photo.orientation = exif.rotationDegrees
        } catch (e: Exception) {
        }
    }
}
