/*
 * Shows one OneDrive folder level as a page of photo tiles, and uses the root id when no page id
 * argument was passed. loadData clears the adapter and hands the loading to showLoadedData in a
 * coroutine. A tapped item either goes to the base image handling or opens as a secondary page of
 * the parent OneDriveFragment. Between onResume and onPause the fragment is registered with
 * TitleHolder, and each expired item reported to it is fetched again on the IO dispatcher and
 * swapped into the adapter at its current position.
 */
package com.zalrolix.gallerylib.onedrive.fragment

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.zalrolix.gallerylib.fragment.BaseDriveFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import drive.DriveAdapter as PhotoAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.GalleryBean
import model.GallerySource
import model.PageType
import model.SeparatorBean
import lf.TitleHolder
import loading.showEmpty
import loading.showLoading
import mf.CloudFileBean as OneDriveItem
import qf.CloudFile as TutorialPopup
import qf.CloudFileClient as OneDriveFolders
import viewmodel.OneDriveViewModel

class OneDriveUnifiedFragment : BaseDriveFragment<String, Any>(), TitleHolder.UrlExpiredListener {
    override fun getPageType(): PageType {
            return if (pageId == OneDriveFolders.ROOT_ID) PageType.PAGE_ROOT else PageType.PAGE_SECONDARY
        }

    override fun getGallerySource(): GallerySource {
            return GallerySource.GALLERY_SOURCE_ONEDRIVE
        }
    private val viewModel: OneDriveViewModel by viewModels({requireActivity()})

    val adapter: PhotoAdapter = PhotoAdapter(9)

    override fun getAdapter2(): PhotoAdapter {
            return adapter
        }

    override fun loadData(
        data: String?
    ) {
        // The loading indicator is shown only for a null data argument, so a non-null value
        // reloads the list without it.
        if (data == null) {
            showLoading(true)
        }
        adapter.clear()
        showEmpty(false)
        lifecycleScope.launch {
            showLoadedData(this@OneDriveUnifiedFragment, data)
        }
    }

    override val pageId: String get() {
        val id = arguments?.getString("param_page_id") ?: OneDriveFolders.ROOT_ID
        return id
    }

    override fun onItemSelected(item: GalleryBean, itemIndex: Int) {
        if (item is SeparatorBean) return

        if (item.isImageType()) {
            super.onItemSelected(item, itemIndex)
            return
        }

        /* Folder: open it as a secondary page of the parent OneDriveFragment */
        if (item !is OneDriveItem) return
        val parent = parentFragment as? OneDriveFragment ?: return
        val isFake = item.isFake
        // A fake folder, or a real one whose file id is null, reuses this page's own id for the
        // secondary page, and the isFakeFolder flag in its arguments records which case applied.
        val pageId = if (!isFake) {
            item.file.id ?: pageId
        } else {
            pageId
        }
        val arguments = BaseGalleryContentPagingFragment.newArguments(item.galleryName)
        arguments.putBoolean("isFakeFolder", isFake)
        parent.showSecondaryPage(pageId, arguments)
    }

    // UrlExpiryMonitor.Listener ────────────────────────────────────────────────

    override fun urlExpired(item: GalleryBean) {
        if (item !is OneDriveItem) return
        val key = item.file.id ?: return
        launch {
            val fresh = withContext(Dispatchers.IO) { OneDriveFolders.getInstance().fetchMediaFile(key) }
                    as TutorialPopup? ?: return@launch

            // The index is looked up after the fetch rather than before, because the list may have
            // changed while the fetch ran; if the item is no longer present, nothing is updated.
            val idx = adapter.data.indexOf(item)
            if (idx < 0) return@launch
            try {
                // Only this one position is replaced and redrawn; an exception here is swallowed
                // and the old item stays in the list.
                adapter.data[idx] = OneDriveItem(fresh)
                adapter.notifyItemChanged(idx)
            } catch(e: Exception) {
            }
        }
    }

    override fun onPause() {
        super.onPause()
        TitleHolder.unregister(listener = this)
    }

    override fun onResume() {
        super.onResume()
        TitleHolder.register(listener = this)
    }
}
