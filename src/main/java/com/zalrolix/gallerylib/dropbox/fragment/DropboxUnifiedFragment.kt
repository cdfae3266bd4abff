/*
 * Browses one Dropbox folder. The page id comes from the arguments, or is the root when none is
 * given, and the root id makes this a root page. loadData shows the loading indicator only for the
 * first page, marks later pages as mixed files, and loads in lifecycleScope. Tapping an image uses
 * the base behaviour. Tapping a folder item asks the parent DropboxFragment to open a secondary
 * page.
 */
package com.zalrolix.gallerylib.dropbox.fragment

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.zalrolix.gallerylib.fragment.BaseDriveFragment
import drive.DriveAdapter
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import item.DropboxItem
import kotlinx.coroutines.launch
import model.GalleryBean
import model.GallerySource
import model.PageType
import model.SeparatorBean
import source.DropboxConfig
import loading.LoadingIndicator
import viewmodel.DropboxViewModel

class DropboxUnifiedFragment: BaseDriveFragment<String, Any>() {
    override fun getGallerySource() = GallerySource.GALLERY_SOURCE_DROPBOX

    private val viewModel by activityViewModels<DropboxViewModel>()
    private val pagingHelper = DriveAdapter(0)

    override val pageId get() = arguments?.getString("param_page_id") ?: DropboxConfig.ROOT_ID
    override fun getPageType() = if (pageId == DropboxConfig.ROOT_ID) PageType.PAGE_ROOT else PageType.PAGE_SECONDARY

    override fun getAdapter2() = pagingHelper

    override fun loadData(pageId: String?) {
        val cursor = pageId

        // Show loading
        if (cursor.isNullOrEmpty()) {
            LoadingIndicator.showLoading(this, true)
        }
        // The first page (empty cursor) sets isFileMixed to false; any continuation cursor sets it
        // to true.
        pagingHelper.getListState().isFileMixed = !cursor.isNullOrEmpty()
        LoadingIndicator.showEmpty(this, false)

        lifecycleScope.launch {
            loadFilePage(this@DropboxUnifiedFragment, cursor)
        }
    }

    override fun onItemSelected(item: GalleryBean, pos: Int) {
        // Separators are not selectable.
        if (item is SeparatorBean) return

        if (item.isImageType()) {
            super.onItemSelected(item, pos)

        } else if (item is DropboxItem) {
            // Open a new page
            val containerPage = parentFragment as? DropboxFragment ?: return
            val isFakeFolder = item.isFakeFolder
            // A fake folder has no real path, so it reuses the current page id. For example, a
            // fake folder at the root opens with ROOT_ID, while a real folder opens with its
            // lowercase path.
            val filePath = if (isFakeFolder) null else item.metadata.pathLower
            val filePageId = filePath ?: pageId
            val bundle = BaseGalleryContentPagingFragment.newArguments(item.galleryName).also {
                it.putBoolean("isFakeFolder", isFakeFolder)
            }
            containerPage.showSecondaryPage(filePageId, bundle)
        }
    }
}
