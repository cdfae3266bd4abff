package model

/** The photo sources the gallery can browse. */
enum class GallerySource {
    GALLERY_SOURCE_UNKNOWN,
    GALLERY_SOURCE_LOCAL,
    GALLERY_SOURCE_GOOGLE_PHOTOS,
    GALLERY_SOURCE_GOOGLE_DRIVE,
    GALLERY_SOURCE_FACEBOOK,
    GALLERY_SOURCE_INSTAGRAM,
    GALLERY_SOURCE_DROPBOX,
    GALLERY_SOURCE_ONEDRIVE,
    GALLERY_SOURCE_JALLATOR;

    /** This source's bit in a mask of sources. */
    val flag: Int get() = 1 shl ordinal
}

fun isLocal(source: GallerySource) = source == GallerySource.GALLERY_SOURCE_LOCAL
