package com.zalrolix.gallerylib.onedrive.fragment

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.zalrolix.gallerylib.fragment.BaseDriveFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import adapter.PhotoAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listadapter.BaseListAdapter
import loader.showLoadedData
import model.GalleryBean
import model.GallerySource
import model.PageType
import model.SeparatorBean
import monitor.UrlExpiryMonitor
import onedrive.OneDriveItem
import onedriveconfig.OneDriveFolders
import remote.PageData
import remote.TutorialPopup
import repository.UrlRepository
import ui.showEmpty
import ui.showLoading
import viewmodel.OneDriveViewModel

class OneDriveUnifiedFragment : BaseDriveFragment(), UrlExpiryMonitor.Listener {
    override val pageType: PageType
        get() {
            // A fragment created without a page id argument also counts as root, because getPageId
            // falls back to ROOT_ID.
            return if (getPageId() == OneDriveFolders.ROOT_ID) PageType.PAGE_ROOT else PageType.PAGE_SECONDARY
        }

    override val gallerySource: GallerySource
        get() {
            return GallerySource.GALLERY_SOURCE_ONEDRIVE
        }
    private val viewModel: OneDriveViewModel by viewModels({requireActivity()})

    val adapter: PhotoAdapter = PhotoAdapter(9)

    override val adapter2: BaseListAdapter
        get() {
            return adapter
        }

    override fun onDataLoaded(
        data: Any?
    ) {
        val data = data as PageData?
        if (data == null) {
            showLoading(true)
        }
        // The list is emptied before every load. Null data means the page is still loading, so the
        // spinner is shown instead.
        adapter.clear()
        showEmpty(false)
        lifecycleScope.launch {
            showLoadedData(data)
        }
    }

    override fun getPageId() : String {
        // With no "param_page_id" argument, the fragment shows the root folder.
        val id = arguments?.getString("param_page_id") ?: OneDriveFolders.ROOT_ID
        return id
    }

    override fun onItemClick(item: GalleryBean, itemIndex: Int) {
        // Separators are layout rows only and ignore clicks.
        if (item is SeparatorBean) return

        if (item.isImageType()) {
            super.onItemClick(item, itemIndex)
            return
        }

        /* Folder: open it as a secondary page of the parent OneDriveFragment */
        if (item !is OneDriveItem) return
        // Folders open only when this fragment sits inside a OneDriveFragment; otherwise the click
        // does nothing.
        val parent = parentFragment as? OneDriveFragment ?: return
        val isFake = item.isFake
        // Fake folders, and real ones without a url, reopen under the current page id.
        val pageId = if (!isFake) {
            item.detail.url ?: getPageId()
        } else {
            getPageId()
        }
        val arguments = BaseGalleryContentPagingFragment.createArguments(item.galleryName)
        // This flag lets the secondary page tell a fake folder apart from a real one.
        arguments.putBoolean("isFakeFolder", isFake)
        parent.showSecondaryPage(pageId, arguments)
    }

    // UrlExpiryMonitor.Listener ────────────────────────────────────────────────

    override fun onUrlExpired(item: GalleryBean) {
        if (item !is OneDriveItem) return
        val key = item.detail.url ?: return
        launch {
            // The refresh runs off the main thread. A null result leaves the old item in place.
            val fresh = withContext(Dispatchers.IO) { UrlRepository.instance.refreshUrl(key) }
                    as TutorialPopup? ?: return@launch

            // The list may have been reloaded while the refresh ran. If the old item is gone, the
            // result is dropped.
            val idx = adapter.items.indexOf(item)
            if (idx < 0) return@launch
            try {
                adapter.items[idx] = OneDriveItem(fresh)
                adapter.notifyItemChanged(idx)
            } catch(e: Exception) {
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Expiry callbacks arrive only while the fragment is resumed.
        UrlExpiryMonitor.unregister(listener = this)
    }

    override fun onResume() {
        super.onResume()
        UrlExpiryMonitor.register(listener = this)
    }
}
