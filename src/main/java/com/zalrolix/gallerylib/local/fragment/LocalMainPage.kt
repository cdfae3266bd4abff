/*
 * Root page of the local gallery: a two-column grid of album sections, filled by MainAlbumAdapter
 * and loaded through loadMainAlbumsCoroutine. Taps arrive both through the adapter's onFolderClick
 * callback and through child-click listeners. The view-all views open the albums list, and every
 * other tap goes through openItem, which maps the folder type to a route shown by the parent
 * LocalPhotoFragment. Between onCreate and onDestroy the page is registered with
 * DefaultAlbumRegistry, so enterDefaultAlbum can open the camera album.
 */
package com.zalrolix.gallerylib.local.fragment

import adapter.MainAlbumAdapter
import lf.DefaultAlbumRegistry
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bean.AlbumItem
import bean.AlbumItem.FolderType
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import kotlinx.coroutines.launch
import model.SourceAnalytics
import model.GallerySource
import model.LoadStatus
import model.PageType
import route.AlbumRoute
import route.PageRoute
import tags.AlbumTags
import com.alnoro.wrenda.commonlibrary.tracking.EventTracker
import loading.LoadingIndicator
import util.ResourceHelper

class LocalMainPage : BaseGalleryContentPagingFragment<AlbumItem, Int, Any>() , DefaultAlbumRegistry.Listener{

    /**
     * onFolderClick is assigned at construction, so openItem is reachable before init adds the
     * child-click handling.
     */
    private val adapter = MainAlbumAdapter().apply {
        onFolderClick = { openItem(it) }
    }

    override fun getPageType(): PageType{
        return PageType.PAGE_ROOT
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

    override fun init() {
        super.init()
        adapter.addChildClickViewIds(R.id.album_root, R.id.tv_view_all, R.id.albums_view_all_root, R.id.album_other_item_root)
        // The two view-all ids open the albums list, and any other registered id looks up the item
        // at that position and opens it.
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.tv_view_all || view.id == R.id.albums_view_all_root) {
                openMyAlbums()
            } else openItem(adapter.getItem(position))
        }
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        return GridLayoutManager(requireContext(), 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // getItemOrNull accepts positions outside the list, and a null item falls into
                    // the null branch below.
                    val item = adapter.getItemOrNull(position)
                    // Missing items and these folder type ordinals span the full row
                    return when (item?.folderType?.ordinal) {
                        // For example, a missing item or folder type ordinal 10 returns 2 and
                        // fills both columns, while ordinal 3 returns 1.
                        null, 2, 10, 6, 8, 9 -> 2
                        else -> 1
                    }
                }
            }
        }
    }

    override fun loadData(paging: Int?) {
        LoadingIndicator.showLoading(this, true)
        adapter.setList(null)
        // This uses the fragment's own lifecycleScope, not viewLifecycleOwner's, so the load keeps
        // running after the view is destroyed and stops only when the fragment is destroyed.
        lifecycleScope.launch {
            loadMainAlbumsCoroutine(this@LocalMainPage, paging)
        }
    }

    override fun getBottomInset(): Int {
        // The bottom inset is 34dp converted to pixels.
        return ResourceHelper.dp2px(34F)
    }

    /**
     * All and camera use fixed routes with localized names. Album and other open item.path, and
     * year and month open month routes. Only the other and year branches log analytics events.
     */
    private fun openItem(item: AlbumItem) {
        when (item.folderType) {
            FolderType.FOLDER_TYPE_ALL -> {
                showAlbumPage(AlbumRoute.ALL, bundleOf("albumName" to ResourceHelper.resToString(R.string.g_album_all_photos)))
            }
            FolderType.FOLDER_TYPE_CAMERA -> {
                showAlbumPage(AlbumRoute.CAMERA, bundleOf("albumName" to ResourceHelper.resToString(R.string.g_album_camera)))
            }
            FolderType.FOLDER_TYPE_ALBUM -> {
                showAlbumPage(AlbumRoute(item.path), bundleOf("albumName" to item.name))
            }
            FolderType.FOLDER_TYPE_OTHER ->  {
                val sourceName = SourceAnalytics.eventPropertyValue(GallerySource.GALLERY_SOURCE_LOCAL)
                EventTracker.logAlbumClick(sourceName, item.name)
                showAlbumPage(AlbumRoute(item.path), bundleOf("albumName" to item.name))
            }
            // A tag with year Y opens month:Y/-1, and a tag without a year does nothing. The safe
            // call skips navigation when the parent is not a LocalPhotoFragment.
            FolderType.FOLDER_TYPE_YEAR -> {
                val year = AlbumTags.getYearFromTag(item.tag)
                if (year != null){
                    val sourceName = SourceAnalytics.eventPropertyValue(GallerySource.GALLERY_SOURCE_LOCAL)
                    EventTracker.logYearClick(year,  sourceName)
                    val localPhotoFragment: LocalPhotoFragment? = parentFragment as? LocalPhotoFragment
                    localPhotoFragment?.showSecondaryPage("month:$year/-1", null)
                }
            }
            FolderType.FOLDER_TYPE_MONTH -> {
                val year = AlbumTags.getYearFromTag(item.tag)
                val month = AlbumTags.getMonthFromTag(item.tag)
                // Both the year and the month must be read from the tag, or the tap is ignored.
                if (year != null && month != null) {
                    val localPhotoFragment: LocalPhotoFragment? = parentFragment as? LocalPhotoFragment
                    localPhotoFragment?.showSecondaryPage("month:$year/$month", null)
                }
            }
            else -> {}
        }
    }

    /**
     * Logs the MyAlbums entry click, then opens the page key "albums" if the page is hosted in a
     * LocalPhotoFragment.
     */
    private fun openMyAlbums(){
        val sourceName = SourceAnalytics.eventPropertyValue(GallerySource.GALLERY_SOURCE_LOCAL)
        EventTracker.logEntryClick(sourceName, "MyAlbums")

        val localPhotoFragment: LocalPhotoFragment? = parentFragment as? LocalPhotoFragment
        localPhotoFragment?.showSecondaryPage("albums", null)
    }

    /**
     * Returns silently when the parent is not a LocalPhotoFragment, so no route is shown.
     */
    private fun showAlbumPage(page: PageRoute, bundle: Bundle?) {
        val localPhotoFragment: LocalPhotoFragment =  parentFragment as? LocalPhotoFragment ?: return

        localPhotoFragment.showSecondaryPage(page.pageKey(), bundle)
    }

    /**
     * Listener callback that opens the camera album under its localized name, the same route as a
     * tap on a camera folder.
     */
    override fun enterDefaultAlbum() {
        showAlbumPage(AlbumRoute.CAMERA, bundleOf("albumName" to ResourceHelper.resToString(R.string.g_album_camera)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The shared listeners collection is locked on itself for the add here and for the
        // matching remove in onDestroy, which drops this page from the registry once it is
        // destroyed.
        synchronized(DefaultAlbumRegistry.listeners){
            DefaultAlbumRegistry.listeners.add(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        synchronized(DefaultAlbumRegistry.listeners){
            DefaultAlbumRegistry.listeners.remove(this)
        }
    }

    override fun onItemSelected(item: AlbumItem, position: Int) {
    }
}
