/*
 * Secondary paging page that shows a four-column photo grid, optionally headed by a GalleryGroup
 * row with the album name and the item count. Through handleNewData, a full reset rebuilds the
 * list with the header, and an appended page refreshes the header that is already at index 0.
 * Clicking the header's select-all view selects the group, while item selection ignores the header
 * itself.
 */
package com.zalrolix.gallerylib.fragment

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.easytiles.ww.R
import e2.AppConfig
import ld.ProgressItem
import model.GalleryBean
import model.GalleryGroup
import model.PageType

abstract class BasePhotoFragment<NXT, RES>() :
    BaseGalleryContentPagingFragment<GalleryBean, NXT, RES>() {

    override fun getPageType() = PageType.PAGE_SECONDARY

    open val pageId: String
        get() {
            // The "param_page_id" argument is required, and reading pageId without it throws
            // IllegalArgumentException.
            val pageId = arguments?.getString("param_page_id")
                ?: throw IllegalArgumentException("pageId is Null")
            return pageId
        }

    final override fun getAlbumName() = super.getAlbumName()

    final override fun getPageTag() = getAlbumName()

    fun handleNewData(
        newData: List<GalleryBean>,
        isResetAll: Boolean,
        isAnimalCategory: Boolean = false
    ) {
        if (isResetAll) {
            val newItems = mutableListOf<GalleryBean>()

            val isUploadOrTag = AppConfig.isUploadEnabled
            // A title row is wanted when the album has a name or uploads are enabled.
            val shouldShowTitle = getAlbumName().isNotEmpty() || isUploadOrTag
            // No header is added for empty data or an animal category, so such lists start
            // directly with photos.
            if (newData.isNotEmpty() && !isAnimalCategory && shouldShowTitle) {
                val selectAllItem = GalleryGroup(
                    getGallerySource(),
                    getAlbumName(),
                    newData.size
                )
                newItems += selectAllItem
            }
            newItems += newData

            getAdapter2().setList(newItems)

        } else {
            // Appended pages never add a header, and an existing one at index 0 is rebuilt from
            // the whole adapter list and replaced in place.
            getAdapter2().addData(newData)
            val selectAllItem = getAdapter2().data.firstOrNull()
            if (selectAllItem != null && selectAllItem is GalleryGroup) {
                val newSelectAll =
                    updateSelectAllItemData(getAdapter2().data, selectAllItem)
                getAdapter2().setData(0, newSelectAll)
            }
        }
    }

    final override fun init() {
        super.init()

        val selectAllTagView = R.id.tv_select_all
        getAdapter2().addChildClickViewIds(selectAllTagView)
        getAdapter2().setOnItemChildClickListener { _, _, position ->
            (getAdapter2().getItem(position) as? GalleryGroup)?.let { selectGroupItems(it) }
        }
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        val layoutManager = GridLayoutManager(requireContext(), 4)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Headers and progress rows fill a full row of 4 spans and photos take 1, so a header
            // plus 8 photos gives one header row and two rows of 4.
            override fun getSpanSize(position: Int): Int {
                return if (getAdapter2().getItem(position) is GalleryGroup) {
                    layoutManager.spanCount
                } else if (getAdapter2().getItem(position) is ProgressItem) {
                    layoutManager.spanCount
                } else 1
            }
        }
        return layoutManager
    }

    /**
     * Every item counts as part of the single group.
     */
    final override fun isSameGroup(groupItem: GalleryGroup, item: GalleryBean) = true

    override fun onItemSelected(item: GalleryBean, position: Int) {
        // Clicks on the header row do not reach the normal item selection.
        if (item is GalleryGroup) return
        super.onItemSelected(item, position)
    }

}
