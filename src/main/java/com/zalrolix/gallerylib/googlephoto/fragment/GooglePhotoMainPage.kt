/*
 * Serves as the root page of the Google Photos gallery: a two-column grid of album rows, section
 * titles and a search bar, all held in one GooglePhotoAlbumAdapter. Listeners set in init send
 * taps and search submits to the parent GooglePhotoFragment through showSecondaryPage, using a
 * path of the form "prefix:value" and an optional Bundle. loadData clears the adapter and then
 * fills it by launching searchAlbums in the fragment's lifecycleScope. Between onStart and onStop
 * the page is registered with TitleHolder, and urlExpired callbacks swap refreshed albums into the
 * adapter.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import adapter.GooglePhotoAlbumAdapter
import albumtag.getContentCategory
import albumtag.getYearFromTag
import categories.eventPropertyValue
import com.alnoro.wrenda.commonlibrary.tracking.EventTracker
import jd.YearItem
import lf.TitleHolder
import model.GalleryBean
import model.GallerySource
import model.LoadStatus
import model.PageType
import model.SourceAnalytics
import photourl.getNewAlbumOnUrlExpired
import tracking.Analytics
import loading.LoadingIndicator
import util.ResourceHelper
import wj.SearchEvent
import xe.AlbumPageId
import org.json.JSONObject
import kotlinx.coroutines.launch

class GooglePhotoMainPage : BaseGalleryContentPagingFragment<Album, String, Any>(), TitleHolder.UrlExpiredListener {
    private val adapter = GooglePhotoAlbumAdapter()
    private val myAlbumList: ArrayList<Album> = ArrayList()
    /**
     * This is a constant true, so showItemSpacing always reports true.
     */
    private val pagingEnabled = true
    private val pageSource: GallerySource
        get() = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS

    /**
     * The callbacks are wired at construction, before any view exists, so they work as soon as the
     * adapter binds rows.
     */
    init {
        adapter.albumClickListener = { album ->
            onAlbumClicked(album)
        }
        adapter.albumUrlExpiredHandler = { albumAll ->
            getNewAlbumOnUrlExpired(albumAll)
        }
        // Returning true marks the submit as handled. The field is cleared even when the query is
        // empty, in which case the listener does nothing else.
        adapter.searchSubmitListener = { queryText ->
            val query = queryText.text?.toString()
            if (!query.isNullOrEmpty()) {
                Analytics.listener?.onEvent(SearchEvent(query, 5))
                (parentFragment as? GooglePhotoFragment)?.apply {
                    // For example, submitting "cats" opens the path "searchResult:cats" with no
                    // Bundle. Nothing opens if the parent is not a GooglePhotoFragment.
                    showSecondaryPage("searchResult:$query", null)
                }
                hideKeyboard()
            }
            queryText.text.clear()
            true
        }
    }

    /**
     * Hiding the keyboard here keeps the soft keyboard from staying open after this page stops
     * being in the foreground.
     */
    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    override fun onStart() {
        super.onStart()
        // This is paired with unregister in onStop, so the registration lasts only while the
        // fragment is started.
        TitleHolder.register(this)
    }

    override fun onStop() {
        super.onStop()
        TitleHolder.unregister(this)
    }

    fun hideKeyboard() {
        // Nothing happens if there is no activity or no focused view. The keyboard is hidden
        // through the focused view's window token.
        activity?.currentFocus?.let {
            ContextCompat.getSystemService(requireContext(),
                InputMethodManager::class.java)?.hideSoftInputFromWindow(
                it.windowToken, 0
            )
        }
    }

    /**
     * Chooses the destination from album.type. The album, shared, category and other branches also
     * need a non-null id, and the category and other branches need getContentCategory to be
     * non-null. Any other combination is ignored. The local pageSource shadows the property but
     * holds the same value.
     */
    private fun onAlbumClicked(album: Album) {
        val pageSource = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS
        if (album.type == AlbumType.ALBUM_TYPE_ALL_PHOTOS) {
            showAlbumPage(AlbumPageId.ALL_PHOTOS, null)
        } else if (album.type == AlbumType.ALBUM_TYPE_FAVORITES) {
            showAlbumPage(AlbumPageId.FAVORITES, null)
        } else if (album.type == AlbumType.ALBUM_TYPE_ALBUM && album.id != null) {
            val id = album.id!!
            val parameter = Bundle().apply {
                putString("albumName", album.galleryName)
            }
            (parentFragment as? GooglePhotoFragment)?.apply {
                showSecondaryPage("myAlbums:$id", parameter)
            }
        } else if (album.type == AlbumType.ALBUM_TYPE_SHARED_ALBUM && album.id != null) {
            val id = album.id!!
            val parameter = Bundle().apply {
                putString("albumName", album.galleryName)
            }
            (parentFragment as? GooglePhotoFragment)?.apply {
                showSecondaryPage("sharedAlbums:$id", parameter)
            }
        } else if (album.type == AlbumType.ALBUM_TYPE_CATEGORIES && album.id != null) {
            // Categories are opened by the category's name, not by the album id. The analytics
            // event uses eventPropertyValue.
            val category = album.tag.getContentCategory()
            if (category != null) {
                val categoryId = category.eventPropertyValue()
                val properties = JSONObject(mapOf("Album" to categoryId))
                Analytics.logger.log("PhotoSelection.Album.Categories.Tapped", properties)
                (parentFragment as? GooglePhotoFragment)?.apply {
                    showSecondaryPage("category:${category.name}", null)
                }
            }
        } else if (album.type == AlbumType.ALBUM_TYPE_OTHER && album.id != null) {
            val category = album.tag.getContentCategory()
            if (category != null) {
                val categoryId = category.eventPropertyValue()
                EventTracker.logAlbumClick(
                    SourceAnalytics.eventPropertyValue(pageSource),
                    categoryId
                )
                (parentFragment as? GooglePhotoFragment)?.apply {
                    showSecondaryPage("other:${category.name}", null)
                }
            }
        } else if (album.type == AlbumType.ALBUM_TYPE_YEAR) {
            // The year list is rebuilt from the adapter's current data: it takes every year album
            // nested inside ALBUM_TYPE_LIST rows, including the tapped one. Tags with no year are
            // dropped.
            val alltags = album.tag.getYearFromTag()
            val yearTagsAlbum =
                adapter.data.filter { it.type == AlbumType.ALBUM_TYPE_LIST }
                    .flatMap { it.albums }
            val tags = yearTagsAlbum.filter { it.type == AlbumType.ALBUM_TYPE_YEAR }
                .mapNotNull { it.tag.getYearFromTag()?.let { year -> YearItem(year, year.toString()) } }
            // If the tapped album's tag has no year, nothing is logged or opened.
            alltags?.let {
                EventTracker.logYearClick(
                    it,
                    SourceAnalytics.eventPropertyValue(pageSource)
                )

                val parameter = Bundle().apply {
                    // Each YearItem uses the year as its label, so a year Y is stored as "Y-Y".
                    val array = tags.map { "${it.year}-${it.label}" }
                    putStringArray("yearsTag", array.toTypedArray())
                }

                (parentFragment as? GooglePhotoFragment)?.apply {
                    showSecondaryPage("year:${alltags.toString()}", parameter)
                }
            }
        }
    }

    private fun showAlbumPage(pageId: AlbumPageId, bundle: Bundle?) {
        // This is a no-op when the parent is not a GooglePhotoFragment. The path comes from
        // AlbumPageId.path().
        val parent = parentFragment as? GooglePhotoFragment ?: return
        parent.showSecondaryPage(pageId.path(), bundle)
    }

    /**
     * Logs an entry click with the Google Photos source value and the given sourceId.
     */
    private fun trackSourceEvent(sourceId: String) {
        val source = SourceAnalytics.eventPropertyValue(GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS)
        EventTracker.logEntryClick(source, sourceId)
    }

    override fun loadData(requestPage: String?) {
        // The request page is the search query string; the first page's is null.
        val query = requestPage as String?
        LoadingIndicator.showLoading(this, true)
        // The adapter is cleared synchronously so old rows disappear before the coroutine refills
        // them. lifecycleScope cancels searchAlbums if the fragment is destroyed.
        adapter.clear()
        lifecycleScope.launch {
            searchAlbums(query)
        }
    }

    override fun getPageType(): PageType {
        return PageType.PAGE_ROOT
    }

    override fun getSelectAllStatus(): LoadStatus {
        return LoadStatus.STAUS_NONE
    }

    override fun getAdapter2(): BaseQuickAdapter<Album, BaseViewHolder> {
        return adapter
    }

    override fun init() {
        super.init()
        adapter.addChildClickViewIds(
            R.id.album_root,
            R.id.tv_view_all,
            R.id.albums_view_all_root,
            R.id.album_other_item_root
        )
        // Load-more fires when scrolling comes within 15 items of the end of the list.
        adapter.loadMoreModule.preLoadNumber = 15
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        // There are two spans in total. Full-width rows return 2, and every other type takes one
        // column, so two regular albums sit side by side.
        return GridLayoutManager(requireContext(), 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val album = adapter.getItem(position)

                    return when (album.type) {
                        AlbumType.ALBUM_TYPE_YEARS_TITLE, AlbumType.ALBUM_TYPE_LIST, AlbumType.ALBUM_TYPE_ALBUMS_TITLE,
                        AlbumType.ALBUM_TYPE_SHARED_ALBUMS_TITLE, AlbumType.ALBUM_TYPE_CATEGORIES_TITLE, AlbumType.ALBUM_TYPE_OTHER_TITLE,
                        AlbumType.ALBUM_TYPE_OTHER, AlbumType.ALBUM_TYPE_SEARCH_BAR -> 2

                        else -> 1
                    }
                }
            }
        }
    }

    override fun getBottomInset(): Int {
        // The 34dp bottom inset is converted to pixels for the current display density.
        return ResourceHelper.dp2px(34f)
    }

    fun onItemBound(item: GalleryBean, position: Int) {
        item as Album
    }

    override fun showItemSpacing(): Boolean {
        return pagingEnabled
    }

    // Swaps in a refreshed album once its media URL has expired.
    override fun urlExpired(item: GalleryBean) {
        // viewLifecycleOwner requires the fragment to have a view, and the launched work is
        // cancelled when that view is destroyed.
        if (item !is Album) return
        viewLifecycleOwner.lifecycleScope.launch {
            // The position is found before fetching. If the album is no longer in the adapter, no
            // refresh is requested, and a null result leaves the row unchanged.
            val index = adapter.getItemPosition(item)
            if (index < 0) return@launch
            val newItem = getNewAlbumOnUrlExpired(item) ?: return@launch
            adapter.setData(index, newItem)
        }
    }

    /**
     * Always returns GALLERY_SOURCE_GOOGLE_PHOTOS, through the pageSource getter.
     */
    override fun getGallerySource(): GallerySource {
        return pageSource
    }
}
