package com.zalrolix.gallerylib.googlephoto.fragment

import adapters.PhotoAdapter
import analytics.AmplitudeTracker
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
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
import photoloading.loadAlbumPhotos
import photourl.getNewPhotoOnUrlExpired

/**
 * Photos of one album, paged by an offset token. Needs the "albumId" and "albumName" fragment
 * arguments.
 */
class GooglePhotoAlbumPhotosPage :
    BaseGalleryContentPagingFragment(),
    EventBus.EventSubscriber {

    companion object {
        const val INITIAL_INDEX = 0
    }

    private val gallerySource = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS

    private val photoAdapter = PhotoAdapter(6)

    override val adapter: BaseQuickAdapter<GalleryBean, BaseViewHolder>
        get() = photoAdapter

    override val extraPageTag: String
        get() {
            return albumNameArgument
        }

    override val pageType: PageType
        get() {
            return PageType.PAGE_SECONDARY
        }

    override val albumName: String
        get() {
            return albumNameArgument
        }

    /**
     * Throws IllegalArgumentException when "albumName" is absent, so the page tag and the album
     * name fail together.
     */
    val albumNameArgument: String
        get() {
            return arguments?.getString("albumName")
                ?: throw IllegalArgumentException("The albumName argument is required")
        }

    private fun requireAlbumId(): String {
        return arguments?.getString("albumId")
            ?: throw IllegalArgumentException("The albumId argument is required")
    }

    override fun loadData(step: Any?) {
        // A null token means the first page, so the full-screen loading indicator shows only then.
        // A non-null step that is not a String throws ClassCastException.
        val offsetToken = step as String?

        if (offsetToken == null) {
            showLoading(this, true)
        }
        photoAdapter.clearData()

        viewLifecycleOwner.lifecycleScope.launch {
            loadAlbumPhotos(requireAlbumId(), offsetToken)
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
            // Group headers and the load-more row take the full width
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // The grid has 4 columns. Group headers and load-more rows fill a whole row, and
                // each photo takes one cell.
                override fun getSpanSize(position: Int): Int {
                    return when {
                        photoAdapter.getItem(position) is GalleryGroup -> spanCount
                        photoAdapter.getItem(position) is LoadMoreItem -> spanCount
                        else -> 1
                    }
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
