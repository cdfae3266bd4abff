/*
 * Lists Google Photos albums in a two-column grid whose section-title rows span the full width.
 * Subclasses supply `fetchAlbums`. `loadData` shows loading, clears the adapter and starts
 * `loadAlbumsPage` in the view's lifecycle scope. A tapped album is routed by its type to a
 * secondary page of the parent `GooglePhotoFragment`. Between `onStart` and `onStop` the page is
 * registered with `TitleHolder`, so `urlExpired` can swap an expired album for a refreshed one in
 * the same row.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import adapter.GooglePhotoAlbumAdapter
import albumtag.getContentCategory
import albumtag.getYearFromTag
import com.alnoro.wrenda.commonlibrary.tracking.EventTracker
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import jd.YearItem
import kotlinx.coroutines.launch
import lf.TitleHolder
import loading.LoadingIndicator
import model.GalleryBean
import model.GallerySource
import model.LoadStatus
import model.PageType
import model.SourceAnalytics
import photourl.getNewAlbumOnUrlExpired

abstract class BaseGooglePhotoAlbumsPage : BaseGalleryContentPagingFragment<Album, String, Any>(), TitleHolder.UrlExpiredListener {
    override fun getGallerySource() = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS
    override fun showItemSpacing() = true
    override fun getPageType() = PageType.PAGE_SECONDARY
    val adapter = GooglePhotoAlbumAdapter()
    override fun getAdapter2() = adapter
    override fun getSelectAllStatus() = LoadStatus.STAUS_NONE

    /**
     * Being suspend, this can only be called from a coroutine.
     */
    abstract suspend fun fetchAlbums(): List<Album>

    override fun loadData(nextParam: String?) {
        LoadingIndicator.showLoading(this, true)
        // Cleared first so a reload replaces the old rows rather than adding to them.
        adapter.clear()
        // The view lifecycle scope cancels the load once the fragment's view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            loadAlbumsPage(this@BaseGooglePhotoAlbumsPage, (nextParam as String?))
        }
    }

    /**
     * Does nothing unless the parent fragment is a `GooglePhotoFragment`.
     */
    override fun onItemSelected(item: Album, position: Int) {
        item as Album

        (parentFragment as? GooglePhotoFragment)?.let { googlePhotoFragment ->
            val albumId = item.id ?: return@let
            val albumTitle = item.galleryName
            // Title rows and any other type reach the empty else branch and do nothing.
            when (item.type) {
                AlbumType.ALBUM_TYPE_YEAR -> {
                    // A tag that yields no year stops the tap here.
                    val targetYear = item.tag.getYearFromTag() ?: return@let

                    val source = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS

                    // Collects every year row now shown, dropping rows whose tag yields no year;
                    // for years 2023 and 2021 the bundle gets ["2023-2023", "2021-2021"], since
                    // the label is the year as text.
                    val yearTags = adapter.data
                        .filter { it.type == AlbumType.ALBUM_TYPE_YEAR }
                        .map { it.tag.getYearFromTag() }
                        .mapNotNull { tag ->
                            tag?.let {
                                YearItem(it, it.toString())
                            }
                        }

                    EventTracker.logYearClick(targetYear, SourceAnalytics.eventPropertyValue(source))

                    // The key carries the tapped year, for example "year:2023".
                    googlePhotoFragment.showSecondaryPage(
                        "year:$targetYear",
                        bundleOf("yearsTag" to yearTags.map { "${it.year}-${it.label}" }.toTypedArray())
                    )
                }
                AlbumType.ALBUM_TYPE_ALBUM -> {
                    googlePhotoFragment.showSecondaryPage(
                        "myAlbums:$albumId",
                        bundleOf("albumName" to albumTitle)
                    )
                }
                AlbumType.ALBUM_TYPE_SHARED_ALBUM -> {
                    googlePhotoFragment.showSecondaryPage(
                        "sharedAlbums:$albumId",
                        bundleOf("albumName" to albumTitle)
                    )
                }
                AlbumType.ALBUM_TYPE_CATEGORIES -> {
                    val contentCategory = item.tag.getContentCategory() ?: return@let
                    // The category's enum name forms the key, and no arguments are passed.
                    googlePhotoFragment.showSecondaryPage("category:" + contentCategory.name)
                }
                else -> {}
            }
        }
    }

    override fun urlExpired(item: GalleryBean) {
        // Items that are not albums are ignored.
        if (item is Album) viewLifecycleOwner.lifecycleScope.launch {
            val pos = adapter.getItemPosition(item)
            // A negative position means the album is no longer listed, so nothing is refreshed.
            if (pos < 0) return@launch
            // If no refreshed album comes back, the row keeps its old data.
            val newAlbum = getNewAlbumOnUrlExpired(item) ?: return@launch
            adapter.setData(pos, newAlbum)
        }
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        val layoutManager = GridLayoutManager(requireContext(), 2)
        // Section titles take the whole row, albums take one column each
        val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The cast expects every adapter item to be an `Album`.
                return when ((adapter.getItem(position) as Album).type) {
                    AlbumType.ALBUM_TYPE_YEARS_TITLE,
                    AlbumType.ALBUM_TYPE_ALBUMS_TITLE,
                    AlbumType.ALBUM_TYPE_SHARED_ALBUMS_TITLE,
                    AlbumType.ALBUM_TYPE_CATEGORIES_TITLE -> 2
                    else -> 1
                }
            }
        }
        layoutManager.spanSizeLookup = spanSizeLookup
        return layoutManager
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in `onStop`, so expiry callbacks arrive only while the page
        // is started.
        TitleHolder.register(this)
    }

    override fun onStop() {
        super.onStop()
        TitleHolder.unregister(this)
    }
}
