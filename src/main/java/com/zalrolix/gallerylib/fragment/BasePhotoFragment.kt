package com.zalrolix.gallerylib.fragment

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.easytiles.ww.R
import e2.AppConfig
import fb.TabCallback
import ld.LoadingItem
import md.GalleryBean
import md.GalleryGroup
import md.PageType

abstract class BasePhotoFragment<NXT, RES>() :
    BaseGalleryContentPagingFragment<GalleryBean, NXT, RES>() {

    override fun getPageType() = PageType.PAGE_SECONDARY

    open val pageId: String
        get() {
            // The fragment must be created with a "param_page_id" argument. Reading this without
            // one throws.
            val pageId = arguments?.getString("param_page_id")
                ?: throw IllegalArgumentException("pageId is Null")
            return pageId
        }

    final override fun getAlbumName() = albumNameLazy.value

    final override fun getExtraPageTag() = albumNameLazy.value

    fun handleNewData(
        newData: List<GalleryBean>,
        isResetAll: Boolean,
        isAnimalCategory: Boolean = false
    ) {
        if (isResetAll) {
            val newItems = mutableListOf<GalleryBean>()

            val isUploadOrTag = AppConfig.isUploadEnabled
            // A title row is shown when the album has a name or uploads are enabled.
            val shouldShowTitle = albumNameLazy.value.isNotEmpty() || isUploadOrTag
            // No header is added for an empty result or the animal category.
            if (newData.isNotEmpty() && !isAnimalCategory && shouldShowTitle) {
                val selectAllItem = GalleryGroup(
                    gallerySource,
                    albumNameLazy.value,
                    newData.size
                )
                newItems += selectAllItem
            }
            newItems += newData

            adapter.setItems(newItems)

        } else {
            // Appended pages keep the header at index 0. It is rebuilt so its data reflects the
            // larger list.
            adapter.addItems(newData)
            val selectAllItem = adapter.items.firstOrNull()
            if (selectAllItem != null && selectAllItem is GalleryGroup) {
                val newSelectAll =
                    updateSelectAllItemData(adapter.items, selectAllItem)
                adapter.replaceItem(0, newSelectAll)
            }
        }
    }

    final override fun init() {
        super.init()

        val selectAllTagView = R.id.tv_select_all
        adapter.addClickableChildId(selectAllTagView)
        adapter.clickHandler = TabCallback(this, 10)
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        val layoutManager = GridLayoutManager(requireContext(), 4)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Header and loading rows fill all 4 columns, and each photo takes one cell. For
                // example, 8 photos fill two rows below a full-width header.
                return if (adapter.getItem(position) is GalleryGroup) {
                    layoutManager.spanCount
                } else if (adapter.getItem(position) is LoadingItem) {
                    layoutManager.spanCount
                } else 1
            }
        }
        return layoutManager
    }

    /**
     * Every photo counts as part of the single header group.
     */
    final override fun isSameGroup(groupItem: GalleryGroup, item: GalleryBean) = true

    override fun onItemSelected(item: GalleryBean, position: Int) {
        // The header row is never treated as a selected photo. Its tv_select_all child goes
        // through the click handler.
        if (item is GalleryGroup) return
        super.onItemSelected(item, position)
    }

}
