/*
 * Shows the photos of one local album in a four-column grid. loadData fetches a page for albumId
 * and processData reshapes it into a select-all header, the photo items and a footer. Glide
 * preloading and a fast scroller are attached in init. The scroller labels positions by month and
 * year and maps grid rows to sections. For the RECENT album, media querying is unpaused in onStart
 * and paused in onStop.
 */
package com.zalrolix.gallerylib.local.fragment

import adapter.PhotoAdapter
import android.app.Activity
import android.os.Bundle
import androidx.appcompat.content.res.AppCompatResources
import android.view.View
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
import com.bumptech.glide.signature.MediaStoreSignature
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.widget.ZalroLixRecyclerView
import display.ActivitySizeConfig
import display.DefaultSizeConfig
import display.GalleryFooter
import display.SizeConfig
import items.PhotoItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.ThumbnailRequestListener
import loading.LoadingIndicator
import databinding.SecondPageBinding
import me.zhanghai.android.fastscroll.DefaultAnimationHelper
import me.zhanghai.android.fastscroll.FastScrollerBuilder
import me.zhanghai.android.fastscroll.PopupStyles
import media.FastScrollPopupEvents
import media.MediaQueryHandler
import model.GalleryBean
import model.GalleryGroup
import model.GallerySource
import model.PageType
import route.AlbumRoute
import scroll.SectionViewHelper
import core.ActivityTracker

class LocalPhotosPage : BaseGalleryContentPagingFragment<GalleryBean, Int, Any>() {

    override fun getPageType(): PageType = PageType.PAGE_SECONDARY
    /**
     * Delegates to getAlbumName, so it throws just as that does when the "albumName" argument is
     * missing.
     */
    val galleryTitle: String?
        get() = getAlbumName()
    override fun getPageTag(): String = getAlbumName()

    /**
     * Starts as DEFAULT and is replaced in onCreate when an "albumId" argument is present.
     */
    var albumId = AlbumRoute.DEFAULT
    override fun getAlbumName(): String =
        arguments?.getString("albumName")
            ?: throw IllegalArgumentException("The albumName argument is required")

    override fun getGallerySource() = GallerySource.GALLERY_SOURCE_LOCAL
    val adapter2 = PhotoAdapter(8)
    /**
     * Formats item modify timestamps into the fast-scroll bubble label, using the device's default
     * locale.
     */
    val dateFormat = SimpleDateFormat("MMM yyyy", Locale.getDefault())

    /**
     * Uses the first GalleryGroup in the input, or creates one whose count is the size of the
     * whole input. The output is the header built on the IO dispatcher, then only the PhotoItem
     * entries, then a footer keyed by the group. Other item types are dropped. Example: three
     * PhotoItems with no group give a group of count 3 and a list of five entries.
     */
    private suspend fun processData(items: List<Any>): List<Any> {
        val source = GallerySource.GALLERY_SOURCE_LOCAL
        val group = items.filterIsInstance<GalleryGroup>().firstOrNull()
            ?: GalleryGroup(source, getAlbumName(), items.size)
        val result = ArrayList<Any>()
        result.add(withContext(Dispatchers.IO) { updateSelectAllItemData(items.filterIsInstance<GalleryBean>(), group, true) })
        result.addAll(items.filterIsInstance<PhotoItem>())
        result.add(GalleryFooter(source, group.key))
        return result
    }

    override fun init() {
        super.init()
        // A tap on tv_select_all selects all items of the group at that position; the safe cast
        // ignores taps on rows that are not groups.
        adapter2.addChildClickViewIds(R.id.tv_select_all)
        adapter2.setOnItemChildClickListener { _, _, position -> (adapter2.getItem(position) as? GalleryGroup)?.let { selectGroupItems(it) } }

        (viewBinding as SecondPageBinding?)?.refreshLayout?.isEnabled = false

        // Glide preloads up to 20 items ahead of the scroll position; PreloadProvider supplies the
        // requests and ViewPreloadSizeProvider supplies sizes taken from the bound views.
        recyclerView.addOnScrollListener(
            RecyclerViewPreloader(
                Glide.with(this),
                PreloadProvider<GalleryBean>(),
                ViewPreloadSizeProvider<GalleryBean>(),
                20
            )
        )

        val builder = FastScrollerBuilder(recyclerView)
            .apply {
                // The label lambda turns an adapter position into a "MMM yyyy" string of that
                // item's modify time, or an empty string when the position has no item.
                setViewHelper(object : SectionViewHelper(
                    recyclerView,
                    { position: Int ->
                        adapter2.getItemOrNull(position)
                            ?.let { dateFormat.format(Date(it.galleryModifyTimestamp)) } ?: ""
                    }
                ) {
                    // Computed once when the helper is built; a quarter of the window width
                    // matches one cell of the four-column grid.
                    val screenWidth = WindowMetricsCalculator.getOrCreate()
                        .computeCurrentWindowMetrics(requireActivity()).bounds.width()

                    override fun getHeaderHeight(): Int {
                        return resources.getDimensionPixelSize(R.dimen.g_photo_header_height)
                    }

                    override fun getBubbleHeight(): Int {
                        return resources.getDimensionPixelSize(R.dimen.g_photo_footer_height)
                    }

                    override fun getBubbleVerticalAnchorViewHeight(): Int {
                        return screenWidth / 4
                    }

                    // Ceiling division of the image-item count by 4. For example, 9 images give
                    // 8/4+1 = 3. With no images, Kotlin's truncating division gives -1/4 = 0, so
                    // the result is 1.
                    override fun getSections(): Int {
                        return (adapter2.data.filter { it.isImageType() }.size - 1) / 4 + 1
                    }

                    // Position 0 is the header's section. Positions 1 to 4 map to section 1 and
                    // positions 5 to 8 to section 2. getPositionForSection is the inverse, so
                    // section 2 maps back to position 5.
                    override fun getSectionForPosition(pos: Int): Int {
                        if (pos == 0) return 0
                        return (pos - 1) / 4 + 1
                    }

                    override fun getPositionForSection(section: Int): Int {
                        if (section == 0) return 0
                        return (section - 1) * 4 + 1
                    }
                })
                AppCompatResources.getDrawable(requireContext(), R.drawable.g_fast_scroll_track)
                    ?.let { setTrackDrawable(it) }
                AppCompatResources.getDrawable(requireContext(), R.drawable.g_fast_scroll_thumb)
                    ?.let { setThumbDrawable(it) }
                // The track starts below the list's top padding, so the thumb does not overlap the
                // padded area.
                val topOffset = recyclerView.paddingTop + 0
                setPadding(0, topOffset, 0, 0)
                setPopupStyle { popupView -> PopupStyles.DEFAULT.accept(popupView) }
            }
        // Swaps in the helper that reports popup show and hide events.
        builder.setAnimationHelper(FastScrollPopupListener(recyclerView))
        builder.build()
    }

    override fun getAdapter2(): BaseQuickAdapter<GalleryBean, BaseViewHolder> = adapter2

    /**
     * Group and footer rows span all four columns, and every other item takes one cell.
     */
    override fun getLayoutManager2(): RecyclerView.LayoutManager =
        GridLayoutManager(requireContext(), 4).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) =
                    when (adapter2.getItem(position)) {
                        is GalleryGroup -> spanCount
                        is GalleryFooter -> spanCount
                        else -> 1
                    }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString("albumId")?.let { albumId = AlbumRoute(it) }
    }

    /**
     * Treats every bean as part of the group, since this page holds a single group.
     */
    override fun isSameGroup(group: GalleryGroup, bean: GalleryBean): Boolean {
        return true
    }

    /**
     * Only the RECENT album unpauses media querying; onStop pauses it again, so querying stays
     * active only while this page is started.
     */
    override fun onStart() {
        super.onStart()
        if (AlbumRoute.RECENT == albumId) {
            MediaQueryHandler.setPaused(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        if (AlbumRoute.RECENT == albumId) {
            MediaQueryHandler.setPaused(true)
        }
    }

    /**
     * A null offset loads from 0. The list is cleared and the loading indicator shown before the
     * fetch. The coroutine runs in the view lifecycle scope, so destroying the view cancels it
     * before onPageLoaded runs.
     */
    override fun loadData(offset: Int?) {
        val position = offset ?: 0
        LoadingIndicator.showLoading(this, true)
        adapter2.setList(null)
        viewLifecycleOwner.lifecycleScope.launch {
            onPageLoaded(position, processData(loadPage(albumId, position)))
        }
    }

    /**
     * Header and footer rows are kept out of item selection.
     */
    override fun onItemSelected(item: GalleryBean, position: Int) {
        if (item !is GalleryGroup && item !is GalleryFooter) {
            super.onItemSelected(item, position)
        }
    }

    /**
     * Adds FastScrollPopupEvents notifications to the default popup show and hide animations.
     */
    class FastScrollPopupListener(view: ZalroLixRecyclerView) : DefaultAnimationHelper(view) {
        override fun showPopup(popupView: View) {
            super.showPopup(popupView)

            FastScrollPopupEvents.onPopupShown()
        }

        override fun hidePopup(popupView: View) {
            super.hidePopup(popupView)

            FastScrollPopupEvents.onPopupHidden()
        }
    }

    /**
     * An inner class, so it can read adapter2 and build Glide requests tied to this fragment.
     */
    inner class PreloadProvider<T : GalleryBean> : ListPreloader.PreloadModelProvider<T> {

        /**
         * requireActivity returns an Activity, so sizes come from the hosting activity; creating
         * the provider before the fragment is attached throws.
         */
        val sizeConfig: SizeConfig = requireActivity().let { activity ->
            when (activity) {
                is Activity -> ActivitySizeConfig(activity)
                else -> ActivityTracker.currentActivity?.let { ActivitySizeConfig(it) }
                    ?: DefaultSizeConfig()
            }
        }

        /**
         * Only image items are preloaded. Headers, footers and positions without an item yield an
         * empty list.
         */
        override fun getPreloadItems(position: Int): MutableList<T> {
            val item = adapter2.getItemOrNull(position)
            @Suppress("UNCHECKED_CAST")
            return if (item?.isImageType() != true) mutableListOf() else mutableListOf(item as T)
        }

        /**
         * The MediaStore signature combines mime type, modify time and orientation, so an edited
         * or rotated file gets a new cache key. RESOURCE caches the resized thumbnail on disk. The
         * `!!` throws when the mime type is null.
         */
        override fun getPreloadRequestBuilder(item: T): RequestBuilder<*> {
            return Glide.with(this@LocalPhotosPage)
                .load(item.iconThumbnailPath)
                .apply(
                    RequestOptions()
                        .signature(MediaStoreSignature(item.galleryMimeType!!, item.galleryModifyTimestamp, item.galleryOrientation))
                        .override(sizeConfig.width(), sizeConfig.height())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.g_ic_default_image)
                )
                .listener(ThumbnailRequestListener(item))
        }
    }
}
