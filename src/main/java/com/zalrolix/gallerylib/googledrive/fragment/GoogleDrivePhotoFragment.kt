package com.zalrolix.gallerylib.googledrive.fragment

import adapter.PhotoAdapter
import androidx.fragment.app.activityViewModels
import com.google.api.services.drive.model.File
import com.zalrolix.gallerylib.fragment.BasePhotoFragment
import entity.GoogleDriveItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.GalleryBean
import model.GallerySource
import repository.GoogleDriveRepository
import sync.DriveSyncHelper
import util.LoadingIndicator
import viewmodel.GoogleDriveViewModel

class GoogleDrivePhotoFragment : BasePhotoFragment(), DriveSyncHelper.Listener {

    private val viewModel: GoogleDriveViewModel by activityViewModels()

    private val adapter = PhotoAdapter(5)

    override fun getGallerySource(): GallerySource = GallerySource.GALLERY_SOURCE_GOOGLE_DRIVE

    override fun getAdapter2(): PhotoAdapter = adapter

    override fun reloadPhotos(extraParam: Any?) {
        // extraParam must be a String or null. Anything else throws ClassCastException here.
        val folderId = extraParam as String?
        if (folderId.isNullOrEmpty()) {
            LoadingIndicator.showLoading(this, true)
        }
        adapter.prepareLoading()
        LoadingIndicator.showEmpty(this, false)

        launch {
            loadPhotos(this@GoogleDrivePhotoFragment, folderId)
        }
    }

    override fun refreshExpiredUrl(item: GalleryBean) {
        // Items that are not Drive items, or have no file id, are left untouched.
        if (item !is GoogleDriveItem) return
        val fileId = item.item.id ?: return
        launch {
            // Fetches the file again through the shared view model
            val file: File? = viewModel.run {
                val repository = GoogleDriveRepository.getInstance()
                withContext(Dispatchers.IO) {
                    GoogleDriveRepository.loadFile(repository, fileId)
                }
            }
            if (file == null) {
                return@launch
            }
            // The index is looked up after the fetch. An item removed in the meantime is skipped
            // instead of overwriting another row.
            val index = adapter.list.indexOf(item)
            if (index < 0) {
                return@launch
            }
            try {
                adapter.list[index] = GoogleDriveItem(file)
                adapter.notifyItemChanged(index)
            } catch (_: Exception) {
                // Ignore
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Sync callbacks arrive only between onResume and onPause.
        DriveSyncHelper.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        DriveSyncHelper.register(this)
    }
}
