package selection

import model.GallerySource

/** The gallery sources the picker offers, in strip order, and their mask. */
object SelectedSources {
    var sourceMask = 0
    val sources = mutableListOf<GallerySource>()
}
