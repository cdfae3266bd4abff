/*
 * Sends page reports to the listeners held in SelectAllRegistry and PageStateStore, copying each
 * list under its own lock and then calling every listener on the copy.
 */
package lf

import model.GallerySource
import model.PageType

/** Gallery switches, and the place pages report what they show. */
object FeatureFlags {
    var dragSelectEnabled = true

    fun update(hasImage: Boolean, isInstagramMain: Boolean, hasSelectedPhoto: Boolean) {
        // The three flags reach pageDataChanged in this order, whatever its parameter names are.
        synchronized(SelectAllRegistry.pageListeners) { SelectAllRegistry.pageListeners.toList() }
            .forEach { it.pageDataChanged(hasImage, isInstagramMain, hasSelectedPhoto) }
    }

    fun updatePage(source: GallerySource, type: PageType, tag: String?, hasTabBar: Boolean) {
        synchronized(PageStateStore.listeners) { PageStateStore.listeners.toList() }
            .forEach { it.pageTypeChanged(source, type, tag, hasTabBar) }
    }
}
