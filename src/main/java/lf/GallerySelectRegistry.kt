/*
 * Routes the gallery's select and deselect requests into lf.SelectedPhotoManager, through the
 * select handler when one is set, and then tells the registered listeners in priority order. Bulk
 * calls first notify SelectAllRegistry's listeners, then change the selection, then dispatch to
 * this object's own listeners. Removal is done here directly, and the handler is only told
 * afterwards.
 */
package lf

import model.GalleryBean
import model.GallerySource

/**
 * Where the gallery pages send select and deselect requests. The select screen, as handler, decides
 * whether a photo may be picked; without one every request is granted.
 */
object GallerySelectRegistry {
    interface Listener {
        fun selectAll(source: GallerySource) {}
        fun unselectAll(source: GallerySource) {}
        fun selectAllOnPage(source: GallerySource) {}
        fun onSourceReset(source: GallerySource) {}
        fun onSourceChanged(source: GallerySource) {}
        fun scrollToItem(position: Int) {}
    }

    interface SelectHandler {
        fun requestSelect(bean: GalleryBean)
        fun requestSelectAll(source: GallerySource, beans: List<GalleryBean>)
        fun onUnselected(bean: GalleryBean)
    }

    val listeners = mutableListOf<Listener>()
    /** Higher numbers hear of changes first. */
    val priorities = HashMap<Listener, Int>()
    var selectHandler: SelectHandler? = null

    fun toggle(bean: GalleryBean) {
        if (SelectedPhotoManager.isSelected(bean)) unselect(bean) else select(bean)
    }

    fun select(bean: GalleryBean) {
        // requestSelect returns Unit, which is not null, so the elvis branch adds the bean only
        // when no handler is set.
        selectHandler?.requestSelect(bean) ?: SelectedPhotoManager.add(bean)
    }

    fun unselect(bean: GalleryBean) {
        SelectedPhotoManager.remove(bean)
        selectHandler?.onUnselected(bean)
    }

    fun selectAll(source: GallerySource, beans: List<GalleryBean>) {
        synchronized(SelectAllRegistry.listeners) { SelectAllRegistry.listeners.toList() }.forEach { it.selectAllClicked(source, beans) }
        val handler = selectHandler
        // Without a handler, beans that are already selected are skipped before adding.
        if (handler != null) handler.requestSelectAll(source, beans)
        else beans.filterNot { SelectedPhotoManager.isSelected(it) }.forEach { SelectedPhotoManager.add(it) }
        dispatch { it.selectAll(source) }
    }

    fun deselectAll(beans: List<GalleryBean>) {
        // An empty list has no source to report, so nothing is notified.
        val source = beans.firstOrNull()?.sourceType ?: return
        synchronized(SelectAllRegistry.listeners) { SelectAllRegistry.listeners.toList() }.forEach { it.deselectAllClicked(source, beans) }
        beans.filter { SelectedPhotoManager.isSelected(it) }.forEach { unselect(it) }
        dispatch { it.unselectAll(source) }
    }

    /** Asks the pages of the source to select every photo they show. */
    fun selectAllOnPage(source: GallerySource) = dispatch { it.selectAllOnPage(source) }

    private fun dispatch(action: (Listener) -> Unit) {
        // Listeners without a priority count as 0, and the stable sort keeps registration order
        // among equal priorities. For example, with C at 5, A at 2 and B unset, the order is C, A,
        // B.
        synchronized(listeners) { listeners.sortedByDescending { priorities[it] ?: 0 } }.forEach(action)
    }
}
