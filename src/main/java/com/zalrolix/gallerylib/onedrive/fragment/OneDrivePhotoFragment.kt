/*
 * Lists OneDrive photos in a PhotoAdapter. loadData clears the list and has the shared view model
 * load photos for this fragment, given a page link. While resumed, the fragment is registered with
 * TitleHolder as a UrlExpiredListener, so an expired item is fetched again and replaced at the
 * same position.
 */
package com.zalrolix.gallerylib.onedrive.fragment

import androidx.fragment.app.activityViewModels
import mf.CloudFileBean as OneDriveBean
import com.zalrolix.gallerylib.fragment.BasePhotoFragment
import kotlinx.coroutines.launch
import model.GalleryBean
import model.GallerySource
import adapter.PhotoAdapter
import lf.TitleHolder
import loading.showEmpty
import loading.showLoading
import viewmodel.OneDriveViewModel

class OneDrivePhotoFragment : BasePhotoFragment<String, Any>(), TitleHolder.UrlExpiredListener {

    override fun getGallerySource(): GallerySource = GallerySource.GALLERY_SOURCE_ONEDRIVE

    private val viewModel by activityViewModels<OneDriveViewModel>()

    val adapter = PhotoAdapter(10)

    override fun getAdapter2() = adapter

    override fun loadData(data: String?) {
        // The next page's link; null for the first page.
        val driveItems = data
        // The loading indicator is shown only for the first page, when the link is null.
        if (driveItems == null) {
            showLoading(true)
        }
        // The list is cleared on every call, including calls with a next-page link.
        adapter.clear()
        showEmpty(false)
        launch {
            viewModel.loadPhotos(this@OneDrivePhotoFragment, driveItems)
        }
    }

    // Fetches a fresh copy of an item whose download URL has expired and replaces it in the list.
    override fun urlExpired(item: GalleryBean) {
        if (item !is OneDriveBean) { return }
        // refreshItem receives the file id, and items with no id are ignored.
        val downloadUrl = item.file.id ?: return
        launch {
            val newItem = viewModel.refreshItem(downloadUrl)
            if (newItem == null) { return@launch }
            // The index is looked up after the suspending fetch, and a negative result means the
            // item is no longer in the list.
            val index = adapter.data.indexOf(item)
            if (index < 0) { return@launch }
            try {
                adapter.data[index] = OneDriveBean(newItem)
                adapter.notifyItemChanged(index)
            } catch (e: Exception) {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Expiry callbacks reach this fragment only between onResume and onPause.
        TitleHolder.register(this)
    }

    override fun onPause() {
        super.onPause()
        TitleHolder.unregister(this)
    }
}
