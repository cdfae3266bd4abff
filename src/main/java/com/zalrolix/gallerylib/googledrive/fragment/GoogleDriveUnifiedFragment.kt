package com.zalrolix.gallerylib.googledrive.fragment

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.zalrolix.gallerylib.fragment.BaseDriveFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import drivebean.DriveItem
import urlobserver.UrlExpiredObserver
import gallerymodel.GallerySource
import gallerymodel.GalleryBean
import gallerymodel.PageType
import gallerymodel.SeparatorBean
import driveconst.GoogleDriveConstants
import driveclient.DriveClient
import driveviewmodel.GoogleDriveViewModel
import galleryadapter.PhotoAdapter
import galleryui.showEmpty
import galleryui.showLoading

class GoogleDriveUnifiedFragment :  BaseDriveFragment(), UrlExpiredObserver.Listener {

    val source = GallerySource.GALLERY_SOURCE_GOOGLE_DRIVE

    /**
     * With no page-id argument the page falls back to ROOT_ID, so an unparameterised fragment
     * counts as the root page.
     */
    override val pageType get() = when (getPageId()) {
        GoogleDriveConstants.ROOT_ID -> PageType.PAGE_ROOT
        else -> PageType.PAGE_SECONDARY
    }

    val viewModel by activityViewModels<GoogleDriveViewModel>()

    override fun loadData(data: Any?) {
        val folderId = data as String?
        if (folderId.isNullOrEmpty()) {
            showLoading(true)
        }
        // Items and the empty state are cleared before the request so the previous folder's
        // content does not linger during loading.
        adapter.clear()
        showEmpty(false)
        lifecycleScope.launch {
            viewModel.loadFiles(folderId, this@GoogleDriveUnifiedFragment)
        }
    }

    override fun getPageId() = arguments?.getString("param_page_id") ?: GoogleDriveConstants.ROOT_ID

    override fun urlExpired(item: GalleryBean) {
        if (item !is DriveItem) return
        val fileId = item.file.id ?: return
        launch {
            val client = DriveClient.instance
            val newFile = withContext(Dispatchers.IO) {
                // Any failure of the metadata request gives null and ends the refresh without
                // touching the list.
                runCatching {
                    client.service.files().get(fileId).setSupportsAllDrives(true).execute()
                }.getOrNull()
            } ?: return@launch
            // The index is looked up after the request because the list may have changed
            // meanwhile; a vanished item is skipped.
            val pos = adapter.items.indexOf(item)
            if (pos >= 0) {
                try {
                    adapter.items[pos] = DriveItem(newFile)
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
        UrlExpiredObserver.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Expiry callbacks arrive only between onResume and onPause.
        UrlExpiredObserver.register(this)
    }

    override fun onItemSelected(item: GalleryBean, position: Int) {
        when {
            item is SeparatorBean -> Unit
            item.isImageType() -> super.onItemSelected(item, position)
            item is DriveItem -> {
                val fragment = parentFragment as? GoogleDriveFragment ?: return
                val isFakeFolder = item.isFakeFolder
                // A fake folder, or a file with no id, opens under the current page id instead.
                val nextFolderId = if (isFakeFolder) null else item.file.id
                val pageId = nextFolderId ?: getPageId()
                val args = BaseGalleryContentPagingFragment.createArguments(item.galleryName)
                args.putBoolean("isFakeFolder", isFakeFolder)
                fragment.showSecondaryPage(pageId, args)
            }
            else -> Unit
        }
    }
}
