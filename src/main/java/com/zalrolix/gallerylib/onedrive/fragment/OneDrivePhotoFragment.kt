package com.zalrolix.gallerylib.onedrive.fragment

import androidx.fragment.app.activityViewModels
import bean.OneDriveBean
import com.zalrolix.gallerylib.fragment.BasePhotoFragment
import drive.DriveItems
import kotlinx.coroutines.launch
import model.GalleryBean
import model.GallerySource
import monitor.ConnectivityMonitor
import photos.PhotoAdapter
import util.showEmpty
import util.showLoading
import viewmodel.OneDriveViewModel

class OneDrivePhotoFragment : BasePhotoFragment(), ConnectivityMonitor.Listener {

    override val gallerySource: GallerySource
        get() = GallerySource.GALLERY_SOURCE_ONEDRIVE

    private val viewModel by activityViewModels<OneDriveViewModel>()

    override val adapter = PhotoAdapter(10)

    override fun onDataLoaded(data: Any?) {
        // A nullable cast: null passes through, but any other type throws ClassCastException.
        val driveItems = data as DriveItems?
        if (driveItems == null) {
            showLoading(true)
        }
        adapter.clear()
        showEmpty(false)
        launch {
            viewModel.loadPhotos(this@OneDrivePhotoFragment, driveItems)
        }
    }

    // Fetches a fresh copy of an item whose download URL has expired and replaces it in the list.
    override fun urlExpired(item: GalleryBean) {
        if (item !is OneDriveBean) { return }
        // Items without a download URL cannot be refreshed and are left alone.
        val downloadUrl = item.item.downloadUrl ?: return
        launch {
            val newItem = viewModel.refreshItem(downloadUrl)
            if (newItem == null) { return@launch }
            // The index is looked up after the suspend call because the list may have changed
            // meanwhile. If the item is gone, nothing is replaced.
            val index = adapter.items.indexOf(item)
            if (index < 0) { return@launch }
            try {
                adapter.items[index] = OneDriveBean(newItem)
                adapter.notifyItemChanged(index)
            } catch (e: Exception) {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with unregister in onPause, so connectivity callbacks arrive only while the page
        // is resumed.
        ConnectivityMonitor.register(this)
    }

    override fun onPause() {
        super.onPause()
        ConnectivityMonitor.unregister(this)
    }
}
