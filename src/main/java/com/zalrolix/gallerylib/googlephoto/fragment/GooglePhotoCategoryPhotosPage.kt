/*
 * Shows the Google Photos items of one content category as a paged four-column grid; the category
 * is chosen by the "categoryName" fragment argument. loadData starts each page load in the view's
 * lifecycle scope. While the page is started, TitleHolder can call urlExpired to swap in a
 * refreshed photo. The category's display name serves as both page tag and album name.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import adapter.PhotoAdapter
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
import kotlinx.coroutines.launch
import lf.TitleHolder
import loading.LoadingIndicator
import model.GalleryBean
import model.GalleryGroup
import model.GallerySource
import model.PageType
import photourl.getNewPhotoOnUrlExpired
import display.GalleryFooter

class GooglePhotoCategoryPhotosPage :
    BaseGalleryContentPagingFragment<GalleryBean, String, Any>(),
    TitleHolder.UrlExpiredListener {

    companion object {
        const val INITIAL_INDEX = 0
    }

    /**
     * The category is resolved on every call, so a missing or unknown categoryName argument throws
     * here as well.
     */
    override fun getPageTag(): String {
            return getAlbumName()
        }
    override fun getPageType(): PageType {
            return PageType.PAGE_SECONDARY
        }
    override fun getAlbumName(): String {
            return category.displayName()
        }

    private val gallerySource = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS

    private val photoAdapter = PhotoAdapter(6)

    override fun getAdapter2(): BaseQuickAdapter<GalleryBean, BaseViewHolder> = photoAdapter

    /**
     * Recomputed on each access, and the argument is read inside find. If the argument is missing,
     * the first comparison throws the "required" error; a name that matches no ContentCategory
     * constant throws the second error.
     */
    val category: ContentCategory
        get() {
            return ContentCategory.values()
                .find {
                    it.name == arguments?.getString("categoryName")
                        ?: throw IllegalArgumentException("The categoryName argument is required")
                }
                ?: throw IllegalArgumentException("The categoryName argument must be a ContentCategory name")
        }

    /**
     * A null step means the first page, so only then is the loading indicator shown. The adapter
     * is emptied before the coroutine starts, and the coroutine is cancelled with the view
     * lifecycle.
     */
    override fun loadData(step: String?) {
        val pageToken = step as String?

        if (pageToken == null) {
            LoadingIndicator.showLoading(this, true)
        }
        photoAdapter.clear()

        viewLifecycleOwner.lifecycleScope.launch {
            loadCategoryPhotos(category, pageToken)
        }
    }

    /**
     * The position is taken before the suspending refresh. Nothing changes when the item is gone
     * (-1) or no replacement comes back.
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
        // Child clicks come only from the select-all view, and they select a group only when that
        // row is a GalleryGroup header.
        photoAdapter.addChildClickViewIds(R.id.tv_select_all)
        photoAdapter.setOnItemChildClickListener { _, _, position -> (photoAdapter.getItem(position) as? GalleryGroup)?.let { selectGroupItems(it) } }
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager =
        GridLayoutManager(
            requireContext(),
            4
        ).apply {
            // Group headers take the full width
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Only GalleryGroup rows span all 4 columns, and every other row, footers
                // included, takes one cell. A header and five photos therefore lay out as header,
                // four photos, then one photo.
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
        TitleHolder.register(this)
    }

    override fun onStop() {
        super.onStop()
        TitleHolder.unregister(this)
    }

    /**
     * Headers and footers never reach the base class. High-quality print photos also send an
     * analytics event first.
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
     * True for every pair, so any item counts as belonging to the group it is tested against.
     */
    override fun isSameGroup(group: GalleryGroup, item: GalleryBean): Boolean {
        return true
    }
}
