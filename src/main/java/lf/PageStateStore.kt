package lf

import android.os.Bundle
import model.GalleryBean
import model.GallerySource
import model.PageType

/**
 * Which page of which source is showing, and where the user was when the picker last closed, so
 * the next picker opens there again.
 */
object PageStateStore {
    interface Listener {
        fun restorePageState(sourceType: GallerySource, targetPageId: String?, args: Bundle?, scrollTo: Int) {}
        fun enterPreviousOrderAlbum(sourceType: GallerySource, detailTargetPageId: String?, detailArgs: Bundle?, detailScrollPosition: Int) {}
        fun pageTypeChanged(source: GallerySource, page: PageType, id: String?, hasTabBar: Boolean) {}
        fun clearSecondaryInfo() {}
    }

    interface LoadListener {
        fun onLoadMoreComplete(pageUUID: String, data: List<GalleryBean>) {}
        fun onLoadMoreEnd(pageUUID: String, data: List<GalleryBean>) {}
        fun onLoadMoreFail(pageUUID: String) {}
    }

    val listeners = mutableListOf<Listener>()
    val loadListeners = mutableListOf<LoadListener>()

    var currentSource = GallerySource.GALLERY_SOURCE_LOCAL
    var currentPageName = ""
    var currentPageUUID = ""
    var keepBlurVisible = false
    var showMtb = false

    var savedSource: GallerySource? = null
    var secondaryPageId: String? = null
    var secondaryArgs: Bundle? = null
    var secondaryScroll = -1

    fun restoreSourceLocation() {
        val source = savedSource ?: return
        synchronized(listeners) { listeners.toList() }.forEach {
            it.restorePageState(source, secondaryPageId, secondaryArgs, secondaryScroll)
        }
    }

    /** Tells the gallery to show a source (and a page of it, scrolled to an item when one is given). */
    fun restorePageState(source: GallerySource, targetPageId: String?, args: Bundle?, scrollTo: Int) =
        synchronized(listeners) { listeners.toList() }.forEach { it.restorePageState(source, targetPageId, args, scrollTo) }

    fun clear() {
        savedSource = null
        secondaryPageId = null
        secondaryArgs = null
        secondaryScroll = -1
    }
}
