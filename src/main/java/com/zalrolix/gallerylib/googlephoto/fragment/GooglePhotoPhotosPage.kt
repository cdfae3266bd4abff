package com.zalrolix.gallerylib.googlephoto.fragment

import ag.GridSectionHelper
import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.util.Consumer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.window.layout.WindowMetricsCalculator
import com.bumptech.glide.Glide
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.widget.ZalroLixRecyclerView
import hd.ActivityTracker
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ke.ThumbnailLoadListener
import kotlinx.coroutines.launch
import ld.ActivitySizeConfig
import ld.DefaultSizeConfig
import ld.FullSpanItem
import ld.SizeConfig
import lf.FastScrollPopupState
import lf.GalleryEventDispatcher
import md.GalleryBean
import md.GalleryGroup
import md.GallerySource
import md.PageType
import me.zhanghai.android.fastscroll.FastScrollerBuilder
import od.SecondPageBinding
import pd.PhotoAdapter
import vd.showLoading
import xe.AlbumPageId
import xe.getNewPhotoOnUrlExpired
import xf.AnalyticsManager

/**
 * Paged 4-column grid of Google Photos items for one album filter; listens for gallery events only
 * while started.
 */
class GooglePhotoPhotosPage : BaseGalleryContentPagingFragment(), GalleryEventDispatcher.Listener {
    private var albumFilter = AlbumPageId.ALL_PHOTOS
    private val source: GallerySource = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS
    private val adapter: PhotoAdapter = PhotoAdapter(6)
    /**
     * Locale is captured when the page is created; labels the fast-scroll popup with the month and
     * year.
     */
    private val monthFormat = SimpleDateFormat("MMM yyyy", Locale.getDefault())

    override fun getPageType(): PageType {
        return PageType.PAGE_SECONDARY
    }

    override fun getAlbumName(): String {
        return getExtraPageTag()
    }

    override fun getExtraPageTag(): String {
        // Any filter other than ALL_PHOTOS is labelled as favorites.
        return if (albumFilter == AlbumPageId.ALL_PHOTOS) {
            getString(R.string.g_album_all_photos)
        } else {
            getString(R.string.g_album_favorites)
        }
    }

    override fun loadPhotos(extraId: Any?) {
        // A non-String extraId throws here; a null token means the first page, the only case that
        // shows the full loading view.
        val pageToken = extraId as String?
        if (pageToken == null) {
            showLoading(true)
        }
        adapter.prepareForLoad()
        // Tied to the view lifecycle, so the load is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            GooglePhotoLoader.loadPhotoPage(this@GooglePhotoPhotosPage, pageToken)
        }
    }

    override fun refreshExpiredUrl(item: GalleryBean) {
        if (item is GooglePhotoBean) {
            viewLifecycleOwner.lifecycleScope.launch {
                // Position is taken before fetching the new photo; an item no longer in the list,
                // or a null result, leaves the data unchanged.
                val position = adapter.getItemPosition(item)
                if (position<0)return@launch
                val newPhoto = getNewPhotoOnUrlExpired(item) ?: return@launch
                adapter.setData(position, newPhoto)
            }
        }
    }

    override fun getAdapter2(): BaseQuickAdapter<GalleryBean, BaseViewHolder> {
        return adapter
    }

    override fun init() {
        super.init()
        adapter.addChildClickViewIds(R.id.tv_select_all)
        adapter.setOnItemChildClickListener { _, _, position ->
            onGroupSelectAllClick(position)
        }
        val binding = viewBinding as SecondPageBinding?
        binding?.refreshLayout?.isEnabled = false
        // Glide thumbnail pre loader
        val preLoader = p3.b_2<GalleryBean>(
            Glide.with(this), ThumbnailPreloadProvider<GalleryBean>(),
            l4.m_2<GalleryBean>()
        )
        // Preloads thumbnails ahead of the scroll position.
        recyclerView.addOnScrollListener(preLoader)
        // Grid metrics for the fast scroller; position 0 is the header
        val itemDecoration = object : GridSectionHelper(
            recyclerView,
            { position ->
                adapter.getItemOrNull(position)?.let { monthFormat.format(Date(it.getTimestamp())) } ?: ""
            }) {
            // Measured once; cells are treated as square, so row height is width / 4, e.g. 1080 px
            // gives 270 px.
            private val screenWidth: Int =
                WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(
                    requireActivity()).bounds.width()

            override fun getFooterHeight(): Int {
                return resources.getDimensionPixelSize(R.dimen.g_photo_footer_height)
            }

            override fun getItemHeight(): Int {
                return screenWidth / 4
            }

            override fun getRowCount(): Int {
                // Counts image items only: 9 images give (9 - 1) / 4 + 1 = 3 rows; none still
                // gives 1 row because -1 / 4 is 0.
                return (adapter.data.filter {
                    it.isImageType()
                }.count() - 1) / 4 + 1
            }

            override fun getRowOfPosition(position: Int): Int {
                // Assumes one leading item in row 0, then 4 per row: positions 1-4 are row 1, 5-8
                // row 2.
                return if (position == 0) {
                    0
                } else {
                    (position - 1) / 4 + 1
                }
            }

            override fun getHeaderHeight(): Int {
                return resources.getDimensionPixelSize(R.dimen.g_photo_header_height)
            }

            override fun getFirstPositionOfRow(row: Int): Int {
                // Inverse of getRowOfPosition: row 2 starts at position 5.
                return if (row == 0) {
                    0
                } else {
                    (row - 1) * 4 + 1
                }
            }
        }
        val controller = FastScrollerBuilder(recyclerView)
        controller.b = itemDecoration
        // Drawables are applied only when the resource resolves.
        g.a_2.getDrawable(requireContext(),
            R.drawable.g_fast_scroll_track)?.let { controller.d = it }
        g.a_2.getDrawable(requireContext(),
            R.drawable.g_fast_scroll_thumb)?.let { controller.e = it }
        val topPadding = getTopOffset() + 0
        // The Rect is created only if absent, then set to top padding with the other edges at 0.
        if (controller.c == null) {
            controller.c = Rect()
        }
        controller.c.set(0, topPadding, 0, 0)
        controller.f = Consumer<TextView> { popupView ->
            popupView.setTextColor(Color.WHITE)
        }
        controller.g = FastScrollPopupListener(recyclerView)
        controller.a()
    }

    /**
     * Built inside init(); requireActivity() throws if the fragment is not attached.
     */
    private inner class ThumbnailPreloadProvider<T : GalleryBean> : ListPreloader.PreloadModelProvider<T> {
        private val sizeConfig: SizeConfig

        init {
            val activity = requireActivity() as? Activity
            sizeConfig = activity?.let {
                ActivitySizeConfig(activity)
            } ?: run {
                ActivityTracker.currentActivity?.let { ActivitySizeConfig(it) } ?: DefaultSizeConfig()
            }
        }

        override fun getPreloadItems(position: Int): MutableList<T> {
            // Only image items are preloaded; other rows and out-of-range positions request
            // nothing.
            val item = adapter.getItemOrNull(position) ?: return mutableListOf()
            if (item.isImageType()) {
                return mutableListOf(item as T)
            } else {
                return mutableListOf()
            }
        }

        override fun getPreloadRequestBuilder(item: T): RequestBuilder<Drawable> {
            val photo: GalleryBean = item
            return Glide.with(this@GooglePhotoPhotosPage)
                .load(photo.getIconThumbnailPath())
                .apply(h4.h_2()
                    .t(sizeConfig.thumbnailWidth(), sizeConfig.thumbnailHeight())
                    .d()
                    .h(s3.l_2.a)
                    .u(R.drawable.g_ic_default_image))
                .O(ThumbnailLoadListener(photo))
        }
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        // The 4 columns must match the 4 used by the fast-scroll row math above.
        return GridLayoutManager(requireContext(), 4).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Group headers and full-span items take the whole row; photos take one cell.
                    return when (adapter.getItem(position)) {
                        is GalleryGroup -> spanCount
                        is FullSpanItem -> spanCount
                        else -> 1
                    }
                }
            }
        }
    }

    override fun getGallerySource(): GallerySource {
        return source
    }

    override fun isSameGroup(group: GalleryGroup, bean: GalleryBean): Boolean {
        // Every bean is treated as belonging to the same group.
        return true;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An "albumId" argument replaces the default all-photos filter.
        arguments?.getString("albumId")?.let {
            albumFilter = AlbumPageId(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Added here and removed in onStop, so events arrive only while the page is started.
        GalleryEventDispatcher.addListener(this);
    }

    override fun onStop() {
        super.onStop()
        GalleryEventDispatcher.removeListener(this);
    }

    override fun onItemClick(item: GalleryBean, position: Int) {
        // Taps on group headers and full-span items are ignored; the analytics event fires only
        // when isHighQuality is true, not null.
        if (item !is GalleryGroup && item !is FullSpanItem) {
            if (item is GooglePhotoBean) {
                val isHighQuality = item.mediaMetadata?.photo?.printMetadata?.isHighQuality
                if (isHighQuality==true){
                    AnalyticsManager.sendAmplitudeEvent("PhotoSelection.HighQualityPhotos.Tapped");
                }
            }
            super.onItemClick(item, position)
        }
    }

    /**
     * Forwards popup show and hide to FastScrollPopupState after the base handling runs.
     */
    private class FastScrollPopupListener(rv: ZalroLixRecyclerView?) : me.zhanghai.android.fastscroll.a_2(rv) {

        override fun d(popupView: AppCompatTextView) {
            super.d(popupView)
            FastScrollPopupState.onPopupShown()
        }

        override fun f(popupView: AppCompatTextView) {
            super.f(popupView)
            FastScrollPopupState.onPopupHidden()
        }
    }

    companion object {
        const val DEFAULT_INDEX2 = 0
    }
}
