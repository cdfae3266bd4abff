/*
 * Base class for secondary local-album pages. It shows album items in a two-column grid and loads
 * them through loadLocalAlbumsCoroutine. Taps are routed by folder type to the parent
 * LocalPhotoFragment. Subclasses supply loadAlbumList. loadData shows the loading indicator,
 * clears the adapter and then starts the load in the view lifecycle scope.
 */
package com.zalrolix.gallerylib.local.fragment

import adapter.AlbumAdapter
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bean.AlbumItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import kotlinx.coroutines.launch
import model.SourceAnalytics
import model.GallerySource
import model.LoadStatus
import model.PageType
import route.AlbumRoute
import tags.AlbumTags
import com.alnoro.wrenda.commonlibrary.tracking.EventTracker
import loading.LoadingIndicator

abstract class BaseLocalAlbumsPage: BaseGalleryContentPagingFragment<AlbumItem, Int, Any>() {

    /**
     * This one adapter instance is shared by the grid's span lookup and by the base class through
     * getAdapter2.
     */
    private val adapter = AlbumAdapter(0)

    override fun getPageType(): PageType{
        return PageType.PAGE_SECONDARY
    }

    override fun getGallerySource(): GallerySource {
        return GallerySource.GALLERY_SOURCE_LOCAL
    }

    fun getIsPagingEnabled(): Boolean {
        return true
    }

    override fun getSelectAllStatus(): LoadStatus {
        return LoadStatus.STAUS_NONE
    }

    override fun getAdapter2(): BaseQuickAdapter<AlbumItem, BaseViewHolder> {
        return adapter
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        return GridLayoutManager(requireContext(), 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // getItem is used directly, so every position the grid asks about must lie
                    // inside the adapter's list.
                    val item = adapter.getItem(position)
                    // Folder type ordinals whose items span the full row
                    return when (item.folderType.ordinal) {
                        // For example, an item with folder type ordinal 2 or 6 fills both columns
                        // of the two-column grid, and any other ordinal takes one column.
                        2, 6 -> 2
                        else -> 1
                    }
                }
            }
        }
    }

    override fun loadData(paging: Int?) {
        LoadingIndicator.showLoading(this, true)
        // The previous list is cleared so the grid is empty while the reload runs.
        adapter.setList(null)
        // The load runs in the view lifecycle scope, so it is canceled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {  loadLocalAlbumsCoroutine(this@BaseLocalAlbumsPage, paging) }
    }

    abstract suspend fun loadAlbumList(): List<AlbumItem>

    override fun onItemSelected(item: AlbumItem, position: Int) {
        // Taps are ignored unless the page is hosted inside a LocalPhotoFragment.
        val localPhotoFragment: LocalPhotoFragment = parentFragment as? LocalPhotoFragment ?: return

        // Dispatch on the folder type ordinal
        when (item.folderType.ordinal) {
            // Ordinal 3 logs a year click and opens the month route with -1 as the month; for
            // example, a tag with year Y gives month:Y/-1. A tag without a year does nothing.
            3 -> {
                val year = AlbumTags.getYearFromTag(item.tag)
                if (year != null){
                    val sourceName = SourceAnalytics.eventPropertyValue(GallerySource.GALLERY_SOURCE_LOCAL)
                    EventTracker.logYearClick(year,  sourceName)

                    localPhotoFragment.showSecondaryPage("month:$year/-1")
                }
            }
            // Ordinal 5 needs both a year and a month from the tag, and if either is missing
            // nothing happens. No analytics event is logged in this branch.
            5 -> {
                val year = AlbumTags.getYearFromTag(item.tag)
                if (year != null) {
                    val month = AlbumTags.getMonthFromTag(item.tag)
                    if (month != null)
                        localPhotoFragment.showSecondaryPage("month:$year/$month")
                }
            }
            // Ordinal 7 opens the album at item.path and passes its name as albumName to the
            // secondary page.
            7 -> {
                localPhotoFragment.showSecondaryPage(AlbumRoute(item.path).pageKey(), bundleOf("albumName" to item.name))

            }
            else -> {}
        }
    }
}
