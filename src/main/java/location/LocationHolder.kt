package location

import model.GallerySource

/** Where the picker opens when nothing was saved: the device's photos. */
object LocationHolder {
    val defaultLocation = GallerySource.GALLERY_SOURCE_LOCAL
}
