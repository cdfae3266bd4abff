/*
 * Shows one Google Photos album as a paged four-column photo grid; the album is chosen by the
 * "albumName" and "albumId" fragment arguments. loadData starts each page load in the view's
 * lifecycle scope. While the page is started, TitleHolder can call urlExpired to swap in a
 * refreshed photo. Taps on photos reach the base class, and header and footer rows are filtered
 * out.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import adapter.PhotoAdapter
import analytics.AmplitudeTracker
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import kotlinx.coroutines.launch
import lf.TitleHolder
import loading.LoadingIndicator
import model.GalleryBean
import model.GalleryGroup
import model.GallerySource
import model.PageType
import photourl.getNewPhotoOnUrlExpired
import display.GalleryFooter

class GooglePhotoAlbumPhotosPage :
    BaseGalleryContentPagingFragment<GalleryBean, String, Any>(),
    TitleHolder.UrlExpiredListener {

    companion object {
        const val INITIAL_INDEX = 0
    }

    private val gallerySource = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS

    private val photoAdapter = PhotoAdapter(6)

    override fun getAdapter2(): BaseQuickAdapter<GalleryBean, BaseViewHolder> = photoAdapter

    override fun getPageTag(): String {
            return albumNameArgument
        }

    override fun getPageType(): PageType {
            return PageType.PAGE_SECONDARY
        }

    override fun getAlbumName(): String {
            return albumNameArgument
        }

    /**
     * Read from the arguments on every access; a missing "albumName" throws
     * IllegalArgumentException, so getPageTag and getAlbumName throw too.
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

    /**
     * A null step means the first page, so only then is the loading indicator shown. The adapter
     * is emptied before the coroutine starts, and the coroutine is cancelled with the view
     * lifecycle.
     */
    override fun loadData(step: String?) {
        val offsetToken = step as String?

        if (offsetToken == null) {
            LoadingIndicator.showLoading(this, true)
        }
        photoAdapter.clear()

        viewLifecycleOwner.lifecycleScope.launch {
            loadAlbumPhotos(requireAlbumId(), offsetToken)
        }
    }

    /**
     * The position is taken before the suspending refresh. Nothing changes if the item is no
     * longer in the adapter (-1) or no replacement comes back; otherwise the new bean replaces the
     * old one at that index.
     */
    override fun urlExpired(expiredItem: GalleryBean) {
        if (expiredItem is GooglePhotoBean){
            viewLifecycleOwner.lifecycleScope.launch {
                val position: Int = photoAdapter.getItemPosition(expiredItem)
                if (position < 0) return@launch

                val newItem: GooglePhotoBean = getNewPhotoOnUrlExpired(expiredItem) ?: return@launch
                photoAdapter.setData(position, newItem)
            }
        }
    }

    override fun init() {
        super.init()
        // Child clicks come only from the select-all view, and they select a group only when the
        // row at that position is a GalleryGroup header.
        photoAdapter.addChildClickViewIds(R.id.tv_select_all)
        photoAdapter.setOnItemChildClickListener { _, _, position -> (photoAdapter.getItem(position) as? GalleryGroup)?.let { selectGroupItems(it) } }
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager =
        GridLayoutManager(
            requireContext(),
            4
        ).apply {
            // Group headers and the load-more row take the full width
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // With 4 spans, a header or footer fills a row alone and a photo takes one cell,
                // so a header followed by five photos lays out as header, four photos, then one
                // photo.
                override fun getSpanSize(position: Int): Int {
                    return when {
                        photoAdapter.getItem(position) is GalleryGroup -> spanCount
                        photoAdapter.getItem(position) is GalleryFooter -> spanCount
                        else -> 1
                    }
                }
            }
        }

    override fun getGallerySource(): GallerySource = gallerySource

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop means expired-URL callbacks reach
        // this page only while it is started.
        TitleHolder.register(this)
    }

    override fun onStop() {
        super.onStop()
        TitleHolder.unregister(this)
    }

    /**
     * Header and footer rows never reach the base class. A GooglePhotoBean whose print metadata
     * marks it high quality sends an analytics event first.
     */
    override fun onItemSelected(item: GalleryBean, position: Int) {
        if (item !is GalleryGroup && item !is GalleryFooter){
            if (item is GooglePhotoBean){
                //HighQualityPhotos Tapped
                if (item.mediaMetadata?.photo?.printMetadata?.isHighQuality == true) {
                    AmplitudeTracker.sendAmplitudeEvent("PhotoSelection.HighQualityPhotos.Tapped", null)
                }
            }
            super.onItemSelected(item, position)
        }
    }

    /**
     * Returns true for every pair, so any item counts as part of the group it is tested against.
     */
    override fun isSameGroup(group: GalleryGroup, item: GalleryBean): Boolean {
        return true
    }
}
