package lf

import android.os.Bundle
import model.GallerySource

/** Remembers the secondary page a source opened, for restoring it later (the source is saved when the picker closes). */
object GalleryRouter {
    fun openSecondaryPage(source: GallerySource, id: String, extras: Bundle?, requestCode: Int) {
        PageStateStore.secondaryPageId = id
        PageStateStore.secondaryArgs = extras
        PageStateStore.secondaryScroll = requestCode
    }
}
