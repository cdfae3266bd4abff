/*
 * Shows the photos of one month, taken from the "year" and "month" arguments, in a four-column
 * grid. Paging uses repository page tokens, where null means the first page. Group header items
 * span the full row, and isSameGroup puts photos under a header when their year and month match.
 * Tapping a header's "select all" view selects that group's items. While started, the page
 * refreshes photos whose URL has expired and writes them back at their position.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import adapter.PhotoAdapter
import albumtag.getMonthFromTag
import albumtag.getYearFromTag
import albumtag.monthToString
import analytics.AmplitudeTracker
import lf.TitleHolder
import loading.LoadingIndicator
import model.GalleryBean
import model.GalleryGroup as Group
import model.GalleryGroup as GroupWithAdd
import model.GallerySource
import model.PageType
import photourl.getNewPhotoOnUrlExpired
import repository.GooglePhotoRepository
import kotlinx.coroutines.launch

class GooglePhotoMonthPhotosChildPage : BaseGalleryContentPagingFragment<GalleryBean, String, Any>(), TitleHolder.UrlExpiredListener {

    override fun getGallerySource(): GallerySource = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS
    override fun getPageType(): PageType = PageType.PAGE_SECONDARY
    /**
     * Always true.
     */
    val isGroupedByDate: Boolean
        get() = true
    /**
     * Gives the month name from monthToString, a space, and the year.
     */
    override fun getAlbumName(): String =
        requireMonth().monthToString() + " " + requireYear()
    val adapter = PhotoAdapter(6)
    override fun getAdapter2() = adapter
    override fun getTopOffset(): Int =
        resources.getDimensionPixelSize(R.dimen.g_album_tab_bar_height)
    override fun getLayoutManager2(): RecyclerView.LayoutManager =
        GridLayoutManager(requireContext(), 4).also {
            it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Group headers take all four spans and so fill a row, while each photo takes
                    // one span.
                    return if (adapter.getItemOrNull(position) is Group) it.spanCount else 1
                }

            }
        }

    override fun onStart() {
        super.onStart()
        TitleHolder.register(this)
    }

    override fun onStop() {
        super.onStop()
        TitleHolder.unregister(this)
    }

    override fun urlExpired(item: GalleryBean) {
        // Only GooglePhotoBean items are refreshed.
        if (item !is GooglePhotoBean) return;
        viewLifecycleOwner.lifecycleScope.launch {
            // If the item is no longer in the adapter, nothing is replaced.
            val position = adapter.getItemPosition(item)
            if (position < 0) {
                return@launch
            }
            // A null refresh result leaves the existing item in place.
            val updatedItem = getNewPhotoOnUrlExpired(item) ?: return@launch
            adapter.setData(position, updatedItem)
        }
    }

    override fun loadData(pageKey: String?) {
        val pageToken = pageKey
        // The loading indicator and clearing happen only for the first page; later pages keep the
        // photos already shown.
        if (pageToken == null) {
            LoadingIndicator.showLoading(this, true)
        }
        if (pageToken == null) adapter.clear()
        viewLifecycleOwner.lifecycleScope.launch {
            loadMonthPhotos(pageToken)
        }
    }

    override fun init() {
        super.init()
        // A tap on "select all" selects the header's group; item taps on a Group are ignored.
        adapter.addChildClickViewIds(R.id.tv_select_all)
        // Only clicks on the registered select-all view reach this listener, and positions that
        // are not Group items do nothing.
        adapter.setOnItemChildClickListener { _, _, position ->
            (adapter.getItemOrNull(position) as? Group)?.let { selectGroupItems(it) }
        }
    }

    override fun isSameGroup(group: Group, bean: GalleryBean): Boolean {
        // Tags that both lack a year, or both lack a month, count as equal here.
        return group.tag.getYearFromTag() == bean.tag.getYearFromTag()
                && group.tag.getMonthFromTag() == bean.tag.getMonthFromTag()
    }

    override fun onItemSelected(item: GalleryBean, position: Int) {
        // Both aliases name GalleryGroup, so taps on any header return before the base handling.
        if (item is Group || item is GroupWithAdd) {
            return
        }

        if (item is GooglePhotoBean) {
            // The safe-call chain logs the event only when the high-quality flag is exactly true,
            // not when it is null.
            if (item.mediaMetadata?.photo?.printMetadata?.isHighQuality == true) {
                AmplitudeTracker.sendAmplitudeEvent("PhotoSelection.HighQualityPhotos.Tapped", null)
            }
        }
        // Only non-header items reach the base selection.
        super.onItemSelected(item, position)
    }

    private fun requireMonth(): Int {
        val arguments = arguments ?: throw IllegalArgumentException("The months argument is required")
        // Only a missing bundle throws; the value comes straight from the bundle's "month" entry.
        return arguments.getInt("month")
    }

    private fun requireYear(): Int {
        val arguments = arguments ?: throw IllegalArgumentException("The year argument is required")
        return arguments.getInt("year")
    }

    // Loads one page of the month's photos; a null token means the first page.
    private suspend fun loadMonthPhotos(pageToken: String?) {
        // The repository returns the photos and the next token as a pair, and both are passed to
        // onPageLoaded.
        val (photos, nextPageToken) = GooglePhotoRepository.instance
            .getMonthPhotos(requireYear(), requireMonth(), pageToken)
        onPageLoaded(photos, nextPageToken)
    }

    companion object {
        const val ZERO_VALUE = 0
    }

}
