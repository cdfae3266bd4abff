/*
 * Maps each GallerySource to the string an analytics event property carries. The when has no else
 * branch, so a new enum constant fails to compile until it gets a name here.
 */
package model

/** Names of the sources as analytics events carry them. */
object SourceAnalytics {
    @JvmStatic
    fun eventPropertyValue(source: GallerySource): String? = when (source) {
        GallerySource.GALLERY_SOURCE_LOCAL -> "Device"
        GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS -> "GooglePhotos"
        GallerySource.GALLERY_SOURCE_GOOGLE_DRIVE -> "GoogleDrive"
        GallerySource.GALLERY_SOURCE_FACEBOOK -> "Facebook"
        GallerySource.GALLERY_SOURCE_INSTAGRAM -> "Instagram"
        GallerySource.GALLERY_SOURCE_DROPBOX -> "Dropbox"
        GallerySource.GALLERY_SOURCE_ONEDRIVE -> "OneDrive"
        GallerySource.GALLERY_SOURCE_JALLATOR -> "JallaTor"
        // The unknown source has no event name, so callers get null instead of a placeholder
        // string.
        GallerySource.GALLERY_SOURCE_UNKNOWN -> null
    }
}
