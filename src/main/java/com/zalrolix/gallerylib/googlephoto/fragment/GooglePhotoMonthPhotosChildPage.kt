package com.zalrolix.gallerylib.googlephoto.fragment

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import galleryanalytics.AnalyticsHelper
import galleryevents.UrlExpiredNotifier
import gallerygroups.GroupWithAdd
import gallerymodel.GalleryBean
import gallerymodel.GallerySource
import gallerymodel.Group
import gallerymodel.PageType
import galleryphotos.PhotoAdapter
import galleryrepository.GooglePhotoRepository
import gallerytags.getMonthFromTag
import gallerytags.getYearFromTag
import galleryui.LoadingIndicator
import galleryui.monthToString
import galleryurls.UrlRefresher
import kotlinx.coroutines.launch

class GooglePhotoMonthPhotosChildPage : BaseGalleryContentPagingFragment(), UrlExpiredNotifier.Listener {

    override val gallerySource: GallerySource = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS
    override val pageType: PageType = PageType.PAGE_SECONDARY
    override val isGroupedByDate: Boolean
        get() = true
    override val albumName: String?
        get() = requireMonth().monthToString() + " " + requireYear()
    override val adapter = PhotoAdapter(6)
    override val topOffset: Int
        get() = resources.getDimensionPixelSize(R.dimen.g_album_tab_bar_height)
    override val layoutManager2: RecyclerView.LayoutManager
        get() = GridLayoutManager(requireContext(), 4).also {
            it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (adapter.getItemOrNull(position) is Group) it.spanCount else 1
                }

            }
        }

    override fun onStart() {
        super.onStart()
        UrlExpiredNotifier.register(this)
    }

    override fun onStop() {
        super.onStop()
        UrlExpiredNotifier.unregister(this)
    }

    override fun urlExpired(item: GalleryBean) {
        // Items that are not GooglePhotoBean are ignored.
        if (item !is GooglePhotoBean) return;
        viewLifecycleOwner.lifecycleScope.launch {
            val position = adapter.getItemPosition(item)
            if (position < 0) {
                return@launch
            }
            val updatedItem = UrlRefresher.getNewPhotoOnUrlExpired(item) ?: return@launch
            adapter.setData(position, updatedItem)
        }
    }

    override fun loadPage(pageKey: Any?) {
        val pageToken = pageKey as String?
        if (pageToken == null) {
            LoadingIndicator.showLoading(this, true)
        }
        adapter.onLoadStart()
        viewLifecycleOwner.lifecycleScope.launch {
            loadMonthPhotos(pageToken)
        }
    }

    override fun init() {
        super.init()
        // A tap on "select all" goes straight to the base onItemClick. That skips this class's
        // override, which ignores Group items.
        adapter.addChildClickViewIds(R.id.tv_select_all)
        adapter.setOnItemChildClickListener { _, _, position ->
            adapter.getItemOrNull(position)?.let { super.onItemClick(it, position) }
        }
    }

    override fun isSameGroup(group: Group, bean: GalleryBean): Boolean {
        // Items belong to a group when their tags share both year and month.
        return group.tag.getYearFromTag() == bean.tag.getYearFromTag()
                && group.tag.getMonthFromTag() == bean.tag.getMonthFromTag()
    }

    override fun onItemClick(item: GalleryBean, position: Int) {
        // Tapping a group header itself does nothing, and its only action is the "select all"
        // view.
        if (item is Group || item is GroupWithAdd) {
            return
        }

        if (item is GooglePhotoBean) {
            // The event fires only for photos marked high quality, and it fires before the base
            // click handling.
            if (item.mediaMetadata?.photo?.printMetadata?.isHighQuality == true) {
                AnalyticsHelper.sendAmplitudeEvent("PhotoSelection.HighQualityPhotos.Tapped")
            }
        }
        super.onItemClick(item, position)
    }

    private fun requireMonth(): Int {
        val arguments = arguments ?: throw IllegalArgumentException("The months argument is required")
        // A missing "month" key reads as 0; only null arguments throw.
        return arguments.getInt("month")
    }

    private fun requireYear(): Int {
        val arguments = arguments ?: throw IllegalArgumentException("The year argument is required")
        return arguments.getInt("year")
    }

    // Loads one page of the month's photos; a null token means the first page.
    private suspend fun loadMonthPhotos(pageToken: String?) {
        val (photos, nextPageToken) = GooglePhotoRepository.instance
            .getMonthPhotos(requireYear(), requireMonth(), pageToken)
        // The returned token becomes the next page key.
        onPageLoaded(photos, nextPageToken)
    }

    companion object {
        const val ZERO_VALUE = 0
    }

}
