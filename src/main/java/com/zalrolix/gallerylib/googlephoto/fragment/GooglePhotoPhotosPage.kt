/*
 * Shows Google Photos items in a four-column grid that loads page by page using a token. loadData
 * shows a loading indicator for the first page and launches GooglePhotoLoader.loadPhotoPage in the
 * view's lifecycle scope. init sets up a Glide thumbnail preloader and a fast scroller. The
 * scroller's section math assumes one header position followed by rows of four, and its popups
 * show each item's month. While the page is started, it is registered with TitleHolder, so
 * urlExpired can swap an item whose URL has expired for a refreshed copy. albumFilter comes from
 * the "albumId" argument and picks the page title.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import adapter.PhotoAdapter
import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.window.layout.WindowMetricsCalculator
import com.bumptech.glide.Glide
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.widget.ZalroLixRecyclerView
import core.ActivityTracker
import databinding.SecondPageBinding
import display.ActivitySizeConfig
import display.DefaultSizeConfig
import display.GalleryFooter
import display.SizeConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import lf.TitleHolder
import listener.ThumbnailRequestListener
import loading.LoadingIndicator
import media.FastScrollPopupEvents
import model.GalleryBean
import model.GalleryGroup
import model.GallerySource
import model.PageType
import me.zhanghai.android.fastscroll.DefaultAnimationHelper
import me.zhanghai.android.fastscroll.FastScrollerBuilder
import analytics.AmplitudeTracker
import photourl.getNewPhotoOnUrlExpired
import scroll.SectionViewHelper
import xe.AlbumPageId

class GooglePhotoPhotosPage : BaseGalleryContentPagingFragment<GalleryBean, String, Any>(), TitleHolder.UrlExpiredListener {
    var albumFilter = AlbumPageId.ALL_PHOTOS
    private val source: GallerySource = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS
    private val adapter: PhotoAdapter = PhotoAdapter(6)
    /**
     * Formats scroller popup labels, such as "Mar 2024" in an English locale.
     */
    private val monthFormat = SimpleDateFormat("MMM yyyy", Locale.getDefault())

    override fun getPageType(): PageType {
        return PageType.PAGE_SECONDARY
    }

    override fun getAlbumName(): String {
        return getPageTag()
    }

    override fun getPageTag(): String {
        // Only ALL_PHOTOS gives the all-photos title. Every other filter shows the favorites
        // title.
        return if (albumFilter == AlbumPageId.ALL_PHOTOS) {
            getString(R.string.g_album_all_photos)
        } else {
            getString(R.string.g_album_favorites)
        }
    }

    override fun loadData(extraId: String?) {
        // A null token means the first page, which is the only case that shows the loading
        // indicator.
        val pageToken = extraId as String?
        if (pageToken == null) {
            LoadingIndicator.showLoading(this, true)
        }
        adapter.clear()
        viewLifecycleOwner.lifecycleScope.launch {
            GooglePhotoLoader.loadPhotoPage(this@GooglePhotoPhotosPage, pageToken)
        }
    }

    override fun urlExpired(item: GalleryBean) {
        if (item is GooglePhotoBean) {
            viewLifecycleOwner.lifecycleScope.launch {
                // The position is looked up when the coroutine runs. If the item has left the
                // adapter, or no replacement is returned, nothing changes.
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
        // Only group rows react to their select-all view. They select that group's items.
        adapter.setOnItemChildClickListener { _, _, position ->
            (adapter.getItem(position) as? GalleryGroup)?.let { selectGroupItems(it) }
        }
        val binding = viewBinding as SecondPageBinding?
        binding?.refreshLayout?.isEnabled = false
        // Glide thumbnail pre loader
        val preLoader = RecyclerViewPreloader(
            Glide.with(this), ThumbnailPreloadProvider<GalleryBean>(),
            ViewPreloadSizeProvider<GalleryBean>(), 20
        )
        // The preloader requests up to 20 items ahead in the scroll direction. It takes its models
        // and requests from ThumbnailPreloadProvider.
        recyclerView.addOnScrollListener(preLoader)
        // Grid metrics for the fast scroller; position 0 is the header
        val itemDecoration = object : SectionViewHelper(
            recyclerView,
            { position ->
                adapter.getItemOrNull(position)?.let { monthFormat.format(Date(it.galleryTimestamp)) } ?: ""
            }) {
            // Measured once, when the helper is created.
            private val screenWidth: Int =
                WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(
                    requireActivity()).bounds.width()

            override fun getBubbleHeight(): Int {
                return resources.getDimensionPixelSize(R.dimen.g_photo_footer_height)
            }

            override fun getBubbleVerticalAnchorViewHeight(): Int {
                // This is one column of the four-column grid. A 1080 px wide window gives 270.
                return screenWidth / 4
            }

            // For n image items this gives ceil(n/4). For example, 9 items give 8/4+1 = 3. Zero
            // items still give 1, because -1/4 truncates to 0.
            override fun getSections(): Int {
                return (adapter.data.filter {
                    it.isImageType()
                }.count() - 1) / 4 + 1
            }

            override fun getSectionForPosition(position: Int): Int {
                // Position 0 is section 0. Positions 1 to 4 are section 1, 5 to 8 are section 2,
                // and position 9 gives 8/4+1 = 3.
                return if (position == 0) {
                    0
                } else {
                    (position - 1) / 4 + 1
                }
            }

            override fun getHeaderHeight(): Int {
                return resources.getDimensionPixelSize(R.dimen.g_photo_header_height)
            }

            override fun getPositionForSection(row: Int): Int {
                // This is the inverse of getSectionForPosition. Row 3 maps to position 9, the
                // first cell of that row.
                return if (row == 0) {
                    0
                } else {
                    (row - 1) * 4 + 1
                }
            }
        }
        val controller = FastScrollerBuilder(recyclerView)
        controller.setViewHelper(itemDecoration)
        AppCompatResources.getDrawable(requireContext(),
            R.drawable.g_fast_scroll_track)?.let { controller.setTrackDrawable(it) }
        AppCompatResources.getDrawable(requireContext(),
            R.drawable.g_fast_scroll_thumb)?.let { controller.setThumbDrawable(it) }
        val topPadding = getTopOffset() + 0
        // Offsets the track so that it starts below the area returned by getTopOffset.
        controller.setPadding(0, topPadding, 0, 0)
        controller.setPopupStyle { popupView ->
            (popupView as TextView).setTextColor(Color.WHITE)
        }
        controller.setAnimationHelper(FastScrollPopupListener(recyclerView))
        // All settings must be applied before build, which creates the scroller from them.
        controller.build()
    }

    /**
     * An inner class, so it can read the page's adapter and call requireActivity. It is
     * constructed inside init, while the fragment is attached.
     */
    private inner class ThumbnailPreloadProvider<T : GalleryBean> : ListPreloader.PreloadModelProvider<T> {
        private val sizeConfig: SizeConfig

        init {
            val activity = requireActivity() as? Activity
            // The thumbnail size follows the hosting activity. ActivityTracker.currentActivity and
            // then DefaultSizeConfig serve as fallbacks.
            sizeConfig = activity?.let {
                ActivitySizeConfig(activity)
            } ?: run {
                ActivityTracker.currentActivity?.let { ActivitySizeConfig(it) } ?: DefaultSizeConfig()
            }
        }


        override fun getPreloadItems(position: Int): MutableList<T> {
            // Positions out of range, and items that are not images, preload nothing. An image
            // item preloads itself alone.
            val item = adapter.getItemOrNull(position) ?: return mutableListOf()
            if (item.isImageType()) {
                return mutableListOf(item as T)
            } else {
                return mutableListOf()
            }
        }

        override fun getPreloadRequestBuilder(item: T): RequestBuilder<Drawable> {
            val photo: GalleryBean = item
            // Loads iconThumbnailPath at the sizeConfig size, center-cropped, with source and
            // transformed data both cached on disk. ThumbnailRequestListener receives the photo.
            return Glide.with(this@GooglePhotoPhotosPage)
                .load(photo.iconThumbnailPath)
                .apply(RequestOptions()
                    .override(sizeConfig.width(), sizeConfig.height())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.g_ic_default_image))
                .listener(ThumbnailRequestListener(photo))
        }
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        return GridLayoutManager(requireContext(), 4).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Group headers and footers fill all four spans. Every other item takes one
                    // cell.
                    return when (adapter.getItem(position)) {
                        is GalleryGroup -> spanCount
                        is GalleryFooter -> spanCount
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
        // Every item counts as part of any group.
        return true;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an "albumId" argument, the filter stays ALL_PHOTOS.
        arguments?.getString("albumId")?.let {
            albumFilter = AlbumPageId(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Registration and removal are paired in onStart and onStop, so expiry callbacks arrive
        // only while the page is started.
        TitleHolder.register(this);
    }

    override fun onStop() {
        super.onStop()
        TitleHolder.unregister(this);
    }

    override fun onItemSelected(item: GalleryBean, position: Int) {
        // Headers and footers are ignored, so only real items reach super.onItemSelected.
        if (item !is GalleryGroup && item !is GalleryFooter) {
            if (item is GooglePhotoBean) {
                val isHighQuality = item.mediaMetadata?.photo?.printMetadata?.isHighQuality
                // The event is sent only when the flag is exactly true. A null anywhere in the
                // metadata chain skips it.
                if (isHighQuality==true){
                    AmplitudeTracker.sendAmplitudeEvent("PhotoSelection.HighQualityPhotos.Tapped", null);
                }
            }
            super.onItemSelected(item, position)
        }
    }

    /**
     * Forwards popup show and hide events to FastScrollPopupEvents, after the default animation
     * runs.
     */
    private class FastScrollPopupListener(rv: ZalroLixRecyclerView) : DefaultAnimationHelper(rv) {

        override fun showPopup(popupView: View) {
            super.showPopup(popupView)
            FastScrollPopupEvents.onPopupShown()
        }

        override fun hidePopup(popupView: View) {
            super.hidePopup(popupView)
            FastScrollPopupEvents.onPopupHidden()
        }
    }

    companion object {
        const val DEFAULT_INDEX2 = 0
    }
}
