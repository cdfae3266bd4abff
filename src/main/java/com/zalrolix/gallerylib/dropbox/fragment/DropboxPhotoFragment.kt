package com.zalrolix.gallerylib.dropbox.fragment

import adapter.PhotoAdapter
import androidx.fragment.app.activityViewModels
import com.zalrolix.gallerylib.fragment.BasePhotoFragment
import kotlinx.coroutines.launch
import model.GallerySource
import util.LoadingIndicator
import viewmodel.DropboxViewModel

class DropboxPhotoFragment: BasePhotoFragment() {
    override val gallerySource = GallerySource.GALLERY_SOURCE_DROPBOX

    private val viewModel by activityViewModels<DropboxViewModel>()
    private val pagingHelper = PhotoAdapter(1)

    override fun loadPage(pageId: Any?) {
        val cursor = pageId as String?

        // Show loading
        if (cursor.isNullOrEmpty()) {
            LoadingIndicator.showLoading(this, true)
        }
        LoadingIndicator.showEmpty(this, false)

        launch {
            loadPhotoPage(this@DropboxPhotoFragment, cursor)
        }
    }

    override fun getAdapter2() = pagingHelper
}
