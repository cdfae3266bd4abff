/*
 * Shows the photos of one Drive folder in a PhotoAdapter grid and replaces single items whose URLs
 * have expired. loadData resets the adapter and empty state, then calls loadPhotos inside a
 * coroutine with the folder id. urlExpired is a TitleHolder callback. It fetches the file again
 * through DriveClient on the IO dispatcher and swaps the refreshed bean into the same adapter
 * slot. The fragment is registered with TitleHolder only between onResume and onPause, so
 * callbacks arrive only while it is resumed.
 */
package com.zalrolix.gallerylib.googledrive.fragment

import adapter.PhotoAdapter
import androidx.fragment.app.activityViewModels
import com.google.api.services.drive.model.File
import com.zalrolix.gallerylib.fragment.BasePhotoFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.GalleryBean
import model.GallerySource
import le.DriveFileBean as GoogleDriveItem
import lf.TitleHolder
import loading.LoadingIndicator
import oe.DriveClient
import viewmodel.GoogleDriveViewModel

class GoogleDrivePhotoFragment : BasePhotoFragment<String, Any>(), TitleHolder.UrlExpiredListener {

    private val viewModel: GoogleDriveViewModel by activityViewModels()

    private val adapter = PhotoAdapter(5)

    override fun getGallerySource(): GallerySource = GallerySource.GALLERY_SOURCE_GOOGLE_DRIVE

    override fun getAdapter2(): PhotoAdapter = adapter

    override fun loadData(extraParam: String?) {
        val folderId = extraParam
        // The full loading indicator is shown only when there is no folder id, meaning null or
        // empty.
        if (folderId.isNullOrEmpty()) {
            LoadingIndicator.showLoading(this, true)
        }
        adapter.clear()
        LoadingIndicator.showEmpty(this, false)

        launch {
            loadPhotos(this@GoogleDrivePhotoFragment, folderId)
        }
    }

    override fun urlExpired(item: GalleryBean) {
        if (item !is GoogleDriveItem) return
        // Beans whose Drive file has no id cannot be fetched again, so they are left unchanged.
        val fileId = item.file.id ?: return
        launch {
            // Fetches the file again through the shared view model
            val file: File? = viewModel.run {
                val repository = DriveClient.getInstance()
                withContext(Dispatchers.IO) {
                    repository.fetchDriveFile(fileId)
                }
            }
            if (file == null) {
                return@launch
            }
            // The position is looked up after the fetch, since loadData may have cleared the
            // adapter meanwhile. In that case indexOf returns -1 and the update is dropped.
            val index = adapter.data.indexOf(item)
            if (index < 0) {
                return@launch
            }
            // If the replacement throws, the old bean stays in place.
            try {
                adapter.data[index] = GoogleDriveItem(file)
                adapter.notifyItemChanged(index)
            } catch (_: Exception) {
                // Ignore
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the register call in onResume, so expiry callbacks stop while paused.
        TitleHolder.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        TitleHolder.register(this)
    }
}
