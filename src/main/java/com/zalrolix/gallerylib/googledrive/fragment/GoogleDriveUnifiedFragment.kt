/*
 * Shows one Google Drive folder level as a paged gallery. loadData clears the adapter and asks the
 * activity-scoped view model to load a folder. Tapping a non-image item opens a secondary page
 * through the parent GoogleDriveFragment. Expired thumbnail URLs are repaired by refetching file
 * metadata and swapping the adapter entry, with the fragment registered with TitleHolder between
 * onResume and onPause.
 */
package com.zalrolix.gallerylib.googledrive.fragment

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.zalrolix.gallerylib.fragment.BaseDriveFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import drive.DriveAdapter as PhotoAdapter
import le.DriveFileBean as DriveItem
import lf.TitleHolder
import model.GallerySource
import model.GalleryBean
import model.PageType
import model.SeparatorBean
import driveconst.GoogleDriveConstants
import oe.DriveClient
import viewmodel.GoogleDriveViewModel
import loading.showEmpty
import loading.showLoading

class GoogleDriveUnifiedFragment :  BaseDriveFragment<String, Any>(), TitleHolder.UrlExpiredListener {

    val source = GallerySource.GALLERY_SOURCE_GOOGLE_DRIVE

    /**
     * The page counts as root only when its id equals ROOT_ID, which is also the id used when no
     * page id argument was passed.
     */
    override fun getPageType() = when (pageId) {
        GoogleDriveConstants.ROOT_ID -> PageType.PAGE_ROOT
        else -> PageType.PAGE_SECONDARY
    }

    val viewModel by activityViewModels<GoogleDriveViewModel>()

    override fun loadData(data: String?) {
        val folderId = data
        // Only a null or empty folder id shows the loading indicator; any other id loads without
        // it.
        if (folderId.isNullOrEmpty()) {
            showLoading(true)
        }
        adapter.clear()
        showEmpty(false)
        lifecycleScope.launch {
            viewModel.loadFiles(folderId, this@GoogleDriveUnifiedFragment)
        }
    }

    override val pageId get() = arguments?.getString("param_page_id") ?: GoogleDriveConstants.ROOT_ID

    override fun urlExpired(item: GalleryBean) {
        if (item !is DriveItem) return
        // Items without a file id cannot be refetched, so they are left unchanged.
        val fileId = item.file.id ?: return
        launch {
            val client = DriveClient.getInstance()
            // The blocking Drive request runs on the IO dispatcher. Any failure becomes null and
            // ends the coroutine without touching the adapter.
            val newFile = withContext(Dispatchers.IO) {
                runCatching {
                    client.service.files().get(fileId).setSupportsAllDrives(true).execute()
                }.getOrNull()
            } ?: return@launch
            // The item is looked up again after the request because the list may have changed
            // meanwhile. If it is no longer there, nothing is replaced.
            val pos = adapter.data.indexOf(item)
            if (pos >= 0) {
                try {
                    adapter.data[pos] = DriveItem(newFile)
                    adapter.notifyItemChanged(pos)
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun getAdapter2() = adapter

    override fun getGallerySource() = source

    val adapter = PhotoAdapter(4)

    override fun onPause() {
        super.onPause()
        TitleHolder.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        TitleHolder.register(this)
    }

    override fun onItemSelected(item: GalleryBean, position: Int) {
        when {
            item is SeparatorBean -> Unit
            item.isImageType() -> super.onItemSelected(item, position)
            item is DriveItem -> {
                val fragment = parentFragment as? GoogleDriveFragment ?: return
                val isFakeFolder = item.isFakeFolder
                // A fake folder keeps the current page id and passes isFakeFolder in the
                // arguments. A real folder opens its own id, and a null id also falls back to the
                // current page. For example, a fake folder tapped on page "abc" opens "abc" again
                // with isFakeFolder true.
                val nextFolderId = if (isFakeFolder) null else item.file.id
                val pageId = nextFolderId ?: this.pageId
                val args = BaseGalleryContentPagingFragment.newArguments(item.galleryName)
                args.putBoolean("isFakeFolder", isFakeFolder)
                fragment.showSecondaryPage(pageId, args)
            }
            else -> Unit
        }
    }
}
