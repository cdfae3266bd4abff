/*
 * Shows local albums grouped by year in a two-column grid, with a horizontal strip of year tabs in
 * the page header. setupHeader creates the tab RecyclerView and init attaches its SectionAdapter
 * to it, so the header must be built before init runs. Tapping a year tab highlights it, scrolls
 * the grid to that year and logs the click. A scroll listener moves the highlight to match the
 * grid each time scrolling stops. Selecting an album, or tapping its view-all button, asks the
 * parent LocalPhotoFragment to open that album's month page.
 */
package com.zalrolix.gallerylib.local.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import adapter.AlbumAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import bean.AlbumItem
import jd.SectionAdapter
import jd.YearItem
import kotlinx.coroutines.launch
import lf.TutorialPopup
import model.SourceAnalytics
import model.GallerySource
import model.PageType
import model.LoadStatus
import loading.LoadingIndicator
import com.alnoro.wrenda.commonlibrary.tracking.EventTracker
import tags.AlbumTags
import java.util.Calendar

class LocalMonthAlbumsPage : BaseGalleryContentPagingFragment<AlbumItem, Int, Any>(), TutorialPopup.Listener {

    private lateinit var albumRecyclerView: RecyclerView

    companion object {
        const val DEFAULT_INDEX4 = 0
    }

    private var year: Int = Calendar.getInstance().get(Calendar.YEAR)
    private val albums = arrayListOf<YearItem>()
    /**
     * Drives the year tab strip; its owner is the YearItem shown as selected, and each change of
     * owner is followed by notifyDataSetChanged so the tabs rebind.
     */
    private val albumAdapter = SectionAdapter<YearItem>()

    override fun getPageType(): PageType = PageType.PAGE_SECONDARY

    override fun loadData(index: Int?) {
        // A null index marks a fresh load rather than a further page, and only then is the
        // full-screen loading indicator shown.
        val targetIndex = index as? Int
        if (targetIndex == null) {
            LoadingIndicator.showLoading(this@LocalMonthAlbumsPage, true)
        }
        adapter.setList(null)
        // Launched in the view's lifecycle scope, so the load is cancelled if the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            loadYearAlbums(targetIndex)
        }
    }

    override fun getSelectAllStatus(): LoadStatus = LoadStatus.STAUS_NONE

    // Keeps the year tab in sync with the first fully visible album.
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Reacts only once scrolling settles, so the highlight changes once per fling instead
            // of on every frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val firstVisibleItem =
                    (recyclerView.layoutManager as? GridLayoutManager)?.findFirstCompletelyVisibleItemPosition()
                // A null comes from a layout manager that is not a grid, and -1 means no item is
                // fully visible; both skip the update.
                if (firstVisibleItem != null && firstVisibleItem >= 0
                    && firstVisibleItem < adapter.data.size
                ) {
                    val album = adapter.data[firstVisibleItem] as AlbumItem
                    val year =
                        AlbumTags.getYearFromTag(album.tag)
                    // An album whose tag carries no year leaves the current highlight unchanged.
                    if (year != null) {
                        albumAdapter.owner = YearItem(year)
                        albumAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * With scrollTo false only the highlight changes; with true the grid also jumps to the year
     * and the click is logged under the local source.
     */
    fun selectYear(year: Int, scrollTo: Boolean) {
        albumAdapter.owner = YearItem(year)
        albumAdapter.notifyDataSetChanged()
        if (scrollTo) {
            scrollToYear(year)
        }
        if (scrollTo) {
            EventTracker.logYearClick(year, SourceAnalytics.eventPropertyValue(GallerySource.GALLERY_SOURCE_LOCAL))
        }
    }

    fun scrollToYear(year: Int) {
        // Picks the first album in adapter order whose tag yields this year, or -1 when none does.
        val index = adapter.data.indexOfFirst {
            val aYear = AlbumTags.getYearFromTag((it as AlbumItem).tag)
            aYear != null && aYear == year
        }
        // With no match the grid stays where it is; otherwise the match is placed 1 px below the
        // top edge.
        if (index >= 0) {
            (recyclerView.layoutManager as? GridLayoutManager)?.scrollToPositionWithOffset(index, 1)
        }
    }

    val adapter = AlbumAdapter(1)
    override fun getAdapter2(): BaseQuickAdapter<AlbumItem, BaseViewHolder> = adapter
    override fun getTopOffset(): Int =
        resources.getDimensionPixelSize(R.dimen.g_album_tab_bar_height)

    override fun init() {
        super.init()
        // Year tab taps arrive as child clicks on tv_tag and select that tab's year with
        // scrolling.
        albumAdapter.addChildClickViewIds(R.id.tv_tag)
        albumAdapter.setOnItemChildClickListener { _, _, position ->
            selectYear(albumAdapter.data[position].year, true)
        }
        // albumRecyclerView is lateinit and is assigned in setupHeader, so this line throws if
        // init runs first.
        albumRecyclerView.adapter = albumAdapter
        adapter.addChildClickViewIds(R.id.tv_view_all)
        // Same route as onItemSelected; nothing happens when the parent is not a
        // LocalPhotoFragment or the tag lacks a year or month.
        adapter.setOnItemChildClickListener { _, _, position ->
            val album = adapter.data[position] as AlbumItem
            (parentFragment as? LocalPhotoFragment)?.apply {
                val year =
                    AlbumTags.getYearFromTag(album.tag)
                if (year != null) {
                    val month =
                        AlbumTags.getMonthFromTag(album.tag)
                    if (month != null) {
                        showSecondaryPage("month:$year/$month")
                    }
                }
            }
        }
        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        val layoutManager = GridLayoutManager(requireContext(), 2).also {
            it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val albumItem = adapter.getItem(position) as AlbumItem
                    // Year-group rows span both columns as section headers; every other album
                    // takes one column, giving two per row.
                    return if (albumItem.folderType == AlbumItem.FolderType.FOLDER_TYPE_YEAR_GROUP) 2 else 1
                }
            }
        }
        return layoutManager
    }

    override fun getGallerySource() = GallerySource.GALLERY_SOURCE_LOCAL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The current-year fallback applies only when there are no arguments; a bundle without the
        // key yields 0 from getInt.
        year = arguments?.getInt("year") ?: year
    }

    override fun onDestroyView() {
        // Removes the listener added in init before the view is torn down.
        recyclerView.removeOnScrollListener(scrollListener)
        super.onDestroyView()
    }

    override fun onScrollOffsetChanged(offset: Int) {
        // The header's bottom line appears once content has scrolled more than 10 px: offset 10
        // hides it, 11 shows it.
        blurView.setShowBottomLine(offset > 10)
    }

    override fun onStart() {
        super.onStart()
        TutorialPopup.register(this)
    }

    override fun onStop() {
        super.onStop()
        TutorialPopup.unregister(this)
    }

    override fun setupHeader() {
        headerView.visibility = View.VISIBLE
        albumRecyclerView = RecyclerView(requireContext())
        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        albumRecyclerView.layoutManager = layoutManager
        // The tab strip fills the header's width and is as tall as getTopOffset.
        headerView.addView(
            albumRecyclerView,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                getTopOffset()
            )
        )
    }

    val hasHeaderTabs: Boolean = true

    override fun onItemSelected(item: AlbumItem, index: Int) {
        (parentFragment as? LocalPhotoFragment)?.apply {
            val year =
                AlbumTags.getYearFromTag(item.tag)
            if (year != null) {
                val month =
                    AlbumTags.getMonthFromTag(item.tag)
                if (month != null) {
                    // For year Y and month 5 this opens the route "month:Y/5".
                    showSecondaryPage("month:$year/$month")
                }
            }
        }
    }

    override fun isGooglePhotoMonthChild(): Boolean = true
}
