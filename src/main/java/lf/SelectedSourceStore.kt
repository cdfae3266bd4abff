package lf

import com.alnoro.jallator.tools.AppPreferences
import model.GallerySource

/** The source the user chose last. */
object SelectedSourceStore {
    private const val KEY = "gallery_selected_source"

    fun save(source: GallerySource) = AppPreferences.instance().putString(KEY, source.name)
}
