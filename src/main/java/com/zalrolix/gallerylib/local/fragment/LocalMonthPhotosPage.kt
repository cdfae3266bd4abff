/*
 * Shows the local photos of one month in a four-column grid, with group header rows spanning the
 * full width and a horizontal strip of month tabs in the header. Year and month come from the
 * fragment arguments and also form the page title. processResponse recomputes each group's
 * select-all data against the photos it covers, including groups already on screen when a later
 * page adds photos for their month. Tapping a month tab highlights it and scrolls to it, and a
 * scroll listener moves the highlight to the first fully visible item when scrolling stops.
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
import gf.GalleryResponse
import jd.MonthItem
import jd.SectionAdapter
import kotlinx.coroutines.launch
import ld.ProgressItem
import lf.TutorialPopup
import model.GalleryBean
import model.GalleryGroup
import model.GallerySource
import model.PageType
import adapter.PhotoAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import loading.LoadingIndicator
import vd.MonthFormatter
import tags.AlbumTags
import java.util.Calendar

class LocalMonthPhotosPage : BaseGalleryContentPagingFragment<GalleryBean, Int, Any>(), TutorialPopup.Listener {

    private lateinit var albumRecyclerView: RecyclerView

    companion object {
        const val DEFAULT_INDEX5 = 0
    }

    /**
     * Builds the title from MonthFormatter's text for the month, followed by the year.
     */
    override fun getAlbumName(): String {
        val year =
            this.year
        if (year != null) {
            val month =
                this.month
            if (month != null) {
                return "${MonthFormatter.monthToString(month)} ${year}"
            }
        }
        return ""
    }

    override fun getPageType(): PageType = PageType.PAGE_SECONDARY

    override fun loadData(index: Int?) {
        val targetIndex = index as? Int
        // A null index marks a fresh load, and only then is the full-screen loading indicator
        // shown.
        if (targetIndex == null) {
            LoadingIndicator.showLoading(this@LocalMonthPhotosPage, true)
        }
        adapter.setList(null)
        viewLifecycleOwner.lifecycleScope.launch {
            loadPhotos(targetIndex)
        }
    }

    /**
     * Refreshes the select-all state of the month groups. When more items are appended,
     * the groups already shown for the same months are updated as well.
     */
    internal suspend fun processResponse(index: Int?, response: GalleryResponse): GalleryResponse {
        // A non-null index means a further page is being appended to rows already in the adapter.
        if (index != null) {
            val newItems = response.items
            // Existing rows plus the new page, so an updated group can take in photos on both
            // sides of the page boundary.
            val allItems = adapter.data + newItems
            // Months are matched by month value alone, as read from each item's tag.
            val newMonths = newItems.map { AlbumTags.getMonthFromTag(it.tag) }.toSet()
            // Each existing group row whose month appears in the new page is recomputed over the
            // combined list and replaced in place with setData.
            adapter.data.forEachIndexed { i, item ->
                if (item is GalleryGroup && newMonths.contains(AlbumTags.getMonthFromTag(item.tag))) {
                    val group = awaitUpdateSelectAllItemData(allItems, item)
                    adapter.setData(i, group)
                }
            }
            val items = newItems.map {
                // Groups inside the new page are recomputed against that page's items only.
                if (it is GalleryGroup) awaitUpdateSelectAllItemData(newItems, it) else it
            }.toMutableList()
            return response.copy(items = items)
        }
        // On a first load there are no earlier rows, so only the response's own groups are
        // recomputed.
        val newItems = response.items
        val items = newItems.map {
            if (it is GalleryGroup) awaitUpdateSelectAllItemData(newItems, it) else it
        }.toMutableList()
        return response.copy(items = items)
    }

    override fun isSameGroup(group: GalleryGroup, bean: GalleryBean): Boolean {
        val groupYear = AlbumTags.getYearFromTag(group.tag)
        val itemYear = AlbumTags.getYearFromTag(bean.tag)
        val groupMonth = AlbumTags.getMonthFromTag(group.tag)
        val itemMonth = AlbumTags.getMonthFromTag(bean.tag)
        // A photo belongs to a group only when both the year and the month from their tags are
        // equal; two nulls also count as equal.
        return groupYear == itemYear && groupMonth == itemMonth
    }

    private var year: Int = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * Calendar.MONTH is zero-based, so January is 0 here unless an argument replaces it.
     */
    private var month: Int = Calendar.getInstance().get(Calendar.MONTH)

    private val photos = arrayListOf<MonthItem>()
    /**
     * Month tab strip; its owner is the MonthItem shown as selected.
     */
    private val photoAdapter = SectionAdapter<MonthItem>()

    override fun getGallerySource() = GallerySource.GALLERY_SOURCE_LOCAL

    // Keeps the month tab in sync with the first fully visible item.
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val firstVisibleItem =
                    (recyclerView.layoutManager as? GridLayoutManager)?.findFirstCompletelyVisibleItemPosition()
                // A null comes from a layout manager that is not a grid, and -1 means no item is
                // fully visible; both leave the highlight unchanged.
                if (firstVisibleItem != null && firstVisibleItem >= 0) {
                    val item = adapter.data[firstVisibleItem] as GalleryBean
                    val year =
                        AlbumTags.getYearFromTag(item.tag)
                    val month =
                        AlbumTags.getMonthFromTag(item.tag)
                    // An item whose tag lacks a year or month leaves the highlight as it is.
                    if (year != null && month != null) {
                        photoAdapter.owner = MonthItem(year, month)
                        photoAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private fun onMonthSelected(month: Int, scrollTo: Boolean) {
        // The tab's month is paired with this page's year, not with a year read from any item.
        photoAdapter.owner = MonthItem(year, month)
        photoAdapter.notifyDataSetChanged()
        if (scrollTo) {
            scrollToMonth(month)
        }
    }

    fun scrollToMonth(month: Int) {
        // Finds the first row, group or photo, whose tag yields this month; with -1 the grid stays
        // put, otherwise the match sits 1 px below the top.
        val index = adapter.data.indexOfFirst {
            val aMonth = AlbumTags.getMonthFromTag((it as GalleryBean).tag)
            aMonth != null && aMonth == month
        }
        if (index >= 0) {
            (recyclerView.layoutManager as? GridLayoutManager)?.scrollToPositionWithOffset(index, 1)
        }
    }

    val adapter = PhotoAdapter(8)
    override fun getAdapter2(): BaseQuickAdapter<GalleryBean, BaseViewHolder> = adapter
    override fun getTopOffset(): Int =
        resources.getDimensionPixelSize(R.dimen.g_album_tab_bar_height)

    override fun init() {
        super.init()
        adapter.addChildClickViewIds(R.id.tv_select_all)
        // Any select-all tap, whatever its position, calls onSourceReset for the local source.
        adapter.setOnItemChildClickListener { _, _, _ ->
            onSourceReset(getGallerySource())
        }
        photoAdapter.addChildClickViewIds(R.id.tv_tag)
        photoAdapter.setOnItemChildClickListener { _, _, position ->
            onMonthSelected(photoAdapter.getItem(position).month, true)
        }
        // Needs setupHeader to have assigned albumRecyclerView first, or the lateinit access
        // throws.
        albumRecyclerView.adapter = photoAdapter
        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        val layoutManager = GridLayoutManager(requireContext(), 4).also {
            it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val item = adapter.getItem(position)
                    return if (item is GalleryGroup) {
                        // Group rows take all 4 spans as headers, and each photo takes 1, so four
                        // photos fill a row.
                        it.spanCount
                    } else {
                        1
                    }
                }
            }
        }
        return layoutManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        year = arguments?.getInt("year") ?: year
        // As with year, the fallback applies only when there are no arguments; a bundle without
        // the key gives 0.
        month = arguments?.getInt("month") ?: month
    }

    override fun onDestroyView() {
        // Removes the listener added in init before the view is torn down.
        recyclerView.removeOnScrollListener(scrollListener)
        super.onDestroyView()
    }

    override fun onScrollOffsetChanged(offset: Int) {
        blurView.setShowBottomLine(offset > 10)
    }

    override fun onStart() {
        super.onStart()
        // The tutorial listener stays registered only between onStart and onStop.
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
        headerView.addView(
            albumRecyclerView,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                getTopOffset()
            )
        )
    }

    override fun onItemSelected(item: GalleryBean, index: Int) {
        // Group headers and progress rows are not photos, so selecting them does nothing.
        if (item is GalleryGroup || item is ProgressItem) {
            return
        }
        super.onItemSelected(item, index)
    }

    override fun isGooglePhotoMonthChild(): Boolean = true
}
