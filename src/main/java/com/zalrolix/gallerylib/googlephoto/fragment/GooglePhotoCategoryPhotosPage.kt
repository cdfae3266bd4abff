package com.zalrolix.gallerylib.googlephoto.fragment

import adapters.PhotoAdapter
import analytics.AmplitudeTracker
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import categories.displayName
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.googlephoto.bean.ContentCategory
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import events.EventBus
import gallery.GalleryBean
import gallery.GalleryGroup
import gallery.GallerySource
import gallery.PageType
import kotlinx.coroutines.launch
import listeners.SelectAllListener
import loading.showLoading
import paging.LoadMoreItem
import photoloading.loadCategoryPhotos
import photourl.getNewPhotoOnUrlExpired

/**
 * Photos of one ContentCategory, paged by a page token. Needs the "categoryName" fragment
 * argument.
 */
class GooglePhotoCategoryPhotosPage :
    BaseGalleryContentPagingFragment(),
    EventBus.EventSubscriber {

    companion object {
        const val INITIAL_INDEX = 0
    }

    override val extraPageTag: String
        get() {
            return albumName
        }
    override val pageType: PageType
        get() {
            return PageType.PAGE_SECONDARY
        }
    override val albumName: String
        get() {
            return category.displayName()
        }

    private val gallerySource = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS

    private val photoAdapter = PhotoAdapter(6)

    override val adapter: BaseQuickAdapter<GalleryBean, BaseViewHolder>
        get() = photoAdapter

    val category: ContentCategory
        get() {
            // Compares the argument with enum constant names exactly. A missing argument throws on
            // the first comparison. A name that matches no constant throws after the search.
            return ContentCategory.values()
                .find {
                    it.name == arguments?.getString("categoryName")
                        ?: throw IllegalArgumentException("The categoryName argument is required")
                }
                ?: throw IllegalArgumentException("The categoryName argument must be a ContentCategory name")
        }

    override fun loadData(step: Any?) {
        // A null token means the first page, so the full-screen loading indicator shows only then.
        // A non-null step that is not a String throws ClassCastException.
        val pageToken = step as String?

        if (pageToken == null) {
            showLoading(this, true)
        }
        photoAdapter.clearData()

        viewLifecycleOwner.lifecycleScope.launch {
            loadCategoryPhotos(category, pageToken)
        }
    }

    override fun onUrlExpired(expiredItem: GalleryBean) {
        if (expiredItem is GooglePhotoBean){
            viewLifecycleOwner.lifecycleScope.launch {
                val position: Int = photoAdapter.indexOfItem(expiredItem)
                // Nothing to refresh once the item is no longer in the adapter.
                if (position < 0) return@launch

                // A null replacement leaves the old item in place.
                val newItem: GooglePhotoBean = getNewPhotoOnUrlExpired(expiredItem) ?: return@launch
                photoAdapter.updateItem(position, newItem)
            }
        }
    }

    override fun init() {
        super.init()
        photoAdapter.setSelectAllId(R.id.tv_select_all)
        photoAdapter.selectionListener = SelectAllListener(this)
    }

    override val layoutManager: RecyclerView.LayoutManager
        get() = GridLayoutManager(
            requireContext(),
            4
        ).apply {
            // Group headers take the full width
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Only group headers fill the 4-column row. Every other item, including a
                // load-more row, takes one cell.
                override fun getSpanSize(position: Int): Int {
                    return if (photoAdapter.getItem(position) is GalleryGroup) {
                        spanCount
                    } else 1
                }
            }
        }

    override fun getGallerySource(): GallerySource = gallerySource

    override fun onStart() {
        super.onStart()
        // Events are received only between onStart and onStop.
        EventBus.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.unregister(this)
    }

    override fun onItemClick(item: GalleryBean, position: Int) {
        // Header and load-more rows ignore taps, so only real items reach the base handler.
        if (item !is GalleryGroup && item !is LoadMoreItem){
            if (item is GooglePhotoBean){
                //HighQualityPhotos Tapped
                if (item.mediaMetadata?.photo?.printMetadata?.isHighQuality == true) {
                    AmplitudeTracker.sendAmplitudeEvent("PhotoSelection.HighQualityPhotos.Tapped")
                }
            }
            super.onItemClick(item, position)
        }
    }

    override fun isSameGroup(group: GalleryGroup, item: GalleryBean): Boolean {
        // Every item counts as belonging to any group.
        return true
    }
}
