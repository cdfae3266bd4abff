/*
 * Builds the gallery's source list once, when the view model is created, with a localized title
 * and an icon for each source, and returns that same list from getGallerySources.
 */
package zf

import androidx.lifecycle.ViewModel
import com.zalrolix.easytiles.ww.R
import core.ActivityTracker
import model.GallerySource
import model.SourceItem
import selection.SelectedSources

/** The sources the gallery offers: those the picker chose (SelectedSources), else the device's photos. */
class GalleryViewModel : ViewModel() {
    /**
     * Duplicates are dropped first, and sources with no title and icon mapping are skipped. An
     * empty result falls back to the local source, which is mapped, so the !! cannot fail. For
     * example, [Dropbox, Dropbox] gives one Dropbox item.
     */
    private val sources = SelectedSources.sources.distinct().mapNotNull { item(it) }
        .ifEmpty { listOf(item(GallerySource.GALLERY_SOURCE_LOCAL)!!) }

    fun getGallerySources(): List<SourceItem> = sources

    private fun item(source: GallerySource): SourceItem? {
        val (title, icon) = when (source) {
            GallerySource.GALLERY_SOURCE_LOCAL -> R.string.g_source_local to R.drawable.g_ic_gallery_local
            GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS -> R.string.g_source_google_photos to R.drawable.g_ic_gallery_googlephoto
            GallerySource.GALLERY_SOURCE_GOOGLE_DRIVE -> R.string.g_source_google_drive to R.drawable.g_ic_gallery_googledrive
            GallerySource.GALLERY_SOURCE_FACEBOOK -> R.string.g_source_facebook to R.drawable.g_ic_gallery_facebook
            GallerySource.GALLERY_SOURCE_INSTAGRAM -> R.string.g_source_instagram to R.drawable.g_ic_gallery_instagram
            GallerySource.GALLERY_SOURCE_DROPBOX -> R.string.g_source_dropbox to R.drawable.g_ic_gallery_dropbox
            GallerySource.GALLERY_SOURCE_ONEDRIVE -> R.string.g_source_onedrive to R.drawable.g_ic_gallery_onedrive
            GallerySource.GALLERY_SOURCE_JALLATOR -> R.string.g_source_jallator to R.drawable.g_ic_gallery_jallator
            else -> return null
        }
        // The title is read through the tracked context at this moment, so the stored list keeps
        // the text of that time.
        return SourceItem(source, ActivityTracker.context.getString(title), icon)
    }
}
