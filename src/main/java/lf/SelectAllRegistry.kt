package lf

import model.GalleryBean
import model.GallerySource

/** Tells of select-all clicks and of what the current page holds. */
object SelectAllRegistry {
    interface Listener {
        fun selectAllClicked(galleryType: GallerySource, galleryBeans: List<GalleryBean>) {}
        fun deselectAllClicked(galleryType: GallerySource, galleryBeans: List<GalleryBean>) {}
    }

    interface PageListener {
        fun pageDataChanged(showFace: Boolean, showPose: Boolean, showOptions: Boolean) {}
    }

    val listeners = mutableListOf<Listener>()
    val pageListeners = mutableListOf<PageListener>()
}
