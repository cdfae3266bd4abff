package zf

import androidx.lifecycle.ViewModel
import com.zalrolix.easytiles.ww.R
import core.ActivityTracker
import model.GallerySource
import model.SourceItem

/** The sources the gallery offers: the device's photos. */
class GalleryViewModel : ViewModel() {
    private val sources = listOf(
        SourceItem(GallerySource.GALLERY_SOURCE_LOCAL, ActivityTracker.context.getString(R.string.g_source_local), R.drawable.g_ic_gallery_local)
    )

    fun getGallerySources(): List<SourceItem> = sources
}
