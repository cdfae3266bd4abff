/*
 * A gallery entry with no picture and no download path, which only marks a row in the list and is
 * never an image.
 */
package display

import model.GalleryBean
import model.GallerySource

/** The row closing a group of photos. */
class GalleryFooter(private val source: GallerySource, val key: String) : GalleryBean() {
    override val sourceType get() = source
    /**
     * Key "a" gives the id "footer:a".
     */
    override val galleryId get() = "footer:$key"
    override val iconThumbnailPath: String? get() = null
    override val downloadPath: String? get() = null
    override fun isImageType() = false
}
