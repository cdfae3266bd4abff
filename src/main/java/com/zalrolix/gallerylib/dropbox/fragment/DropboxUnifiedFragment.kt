package com.zalrolix.gallerylib.dropbox.fragment

import adapter.PhotoAdapter
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.zalrolix.gallerylib.fragment.BaseDriveFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import item.DropboxItem
import kotlinx.coroutines.launch
import model.GalleryBean
import model.GallerySource
import model.PageType
import model.PlaceholderItem
import source.DropboxConfig
import util.LoadingIndicator
import viewmodel.DropboxViewModel

class DropboxUnifiedFragment: BaseDriveFragment() {
    override val gallerySource = GallerySource.GALLERY_SOURCE_DROPBOX

    private val viewModel by activityViewModels<DropboxViewModel>()
    private val pagingHelper = PhotoAdapter(0)

    /**
     * No page id argument means the root folder.
     */
    override fun getPageId() = arguments?.getString("param_page_id") ?: DropboxConfig.ROOT_ID
    override fun getPageType() = if (getPageId() == DropboxConfig.ROOT_ID) PageType.PAGE_ROOT else PageType.PAGE_SECONDARY

    override fun getAdapter2() = pagingHelper

    override fun loadPage(pageId: Any?) {
        val cursor = pageId as String?

        // Show loading
        if (cursor.isNullOrEmpty()) {
            LoadingIndicator.showLoading(this, true)
        }
        // The mixed-file flag is set only for follow-up pages, when the cursor is non-empty.
        pagingHelper.getListState().isFileMixed = !cursor.isNullOrEmpty()
        LoadingIndicator.showEmpty(this, false)

        lifecycleScope.launch {
            loadFilePage(this@DropboxUnifiedFragment, cursor)
        }
    }

    override fun onItemClick(item: GalleryBean, pos: Int) {
        // Placeholders ignore clicks.
        if (item is PlaceholderItem) return

        // Images use the base click handling; other items open a page only if they are
        // DropboxItem.
        if (item.isImageType()) {
            super.onItemClick(item, pos)

        } else if (item is DropboxItem) {
            // Open a new page
            val containerPage = parentFragment as? DropboxFragment ?: return
            val isFakeFolder = item.isFakeFolder
            // Fake folders have no path, so they reuse this page's id, and the isFakeFolder flag
            // makes the container open a DropboxPhotoFragment.
            val filePath = if (isFakeFolder) null else item.metadata.pathLower
            val filePageId = filePath ?: getPageId()
            val bundle = BaseGalleryContentPagingFragment.createArguments(item.galleryName).also {
                it.putBoolean("isFakeFolder", isFakeFolder)
            }
            containerPage.showSecondaryPage(filePageId, bundle)
        }
    }
}
