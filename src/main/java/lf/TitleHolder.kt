/*
 * Shared registry of title and paging listeners, of listeners told when a cloud item's URL has
 * expired, and of the default values pages start from. Broadcasts copy the listener list under its
 * lock and call each listener on the copy.
 */
package lf

import model.GalleryBean
import model.GallerySource

/** Titles and page events shared between the gallery pages and the full-screen preview. */
object TitleHolder {
    interface Listener {
        fun setTitleText(title: String) {}
        fun onLoadMore(source: GallerySource, pageUUID: String) {}
        fun onSelectionChanged(source: GallerySource, item: GalleryBean, pageUUID: String) {}
    }

    interface UrlExpiredListener {
        fun urlExpired(item: GalleryBean)
    }

    const val DEFAULT_ALBUM = ""
    const val DEFAULT_PAGE_UUID = ""
    const val DEFAULT_THEME_ID = -1
    val DEFAULT_SOURCE = GallerySource.GALLERY_SOURCE_UNKNOWN

    /** The theme the select screen runs with, -1 for the default. */
    @JvmField
    var themeResId = -1
    var listener: Listener? = null
    val listeners = mutableListOf<Listener>()
    /**
     * This is the same list object as listeners, not a copy, so adding through either name adds to
     * both.
     */
    val previewListeners get() = listeners
    val urlExpiredListeners = mutableListOf<UrlExpiredListener>()

    fun loadMore(source: GallerySource, pageUUID: String) {
        synchronized(listeners) { listeners.toList() }.forEach { it.onLoadMore(source, pageUUID) }
    }

    fun register(listener: UrlExpiredListener) = synchronized(urlExpiredListeners) { urlExpiredListeners.add(listener) }

    fun unregister(listener: UrlExpiredListener) = synchronized(urlExpiredListeners) { urlExpiredListeners.remove(listener) }

    /**
     * ThumbnailRequestListener calls this when a thumbnail from a source other than local fails to
     * load.
     */
    fun urlExpired(item: GalleryBean) {
        synchronized(urlExpiredListeners) { urlExpiredListeners.toList() }.forEach { it.urlExpired(item) }
    }
}
