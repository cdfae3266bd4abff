/*
 * Lists the photos of a fake folder opened from the Dropbox browser. loadData shows the full
 * loading indicator only for the first page (null or empty cursor) and hides the empty state. It
 * then launches loadPhotoPage, which fills the PhotoAdapter returned by getAdapter2.
 */
package com.zalrolix.gallerylib.dropbox.fragment

import adapter.PhotoAdapter
import androidx.fragment.app.activityViewModels
import com.zalrolix.gallerylib.fragment.BasePhotoFragment
import kotlinx.coroutines.launch
import model.GallerySource
import loading.LoadingIndicator
import viewmodel.DropboxViewModel

class DropboxPhotoFragment: BasePhotoFragment<String, Any>() {
    override fun getGallerySource() = GallerySource.GALLERY_SOURCE_DROPBOX

    private val viewModel by activityViewModels<DropboxViewModel>()
    private val pagingHelper = PhotoAdapter(1)

    override fun loadData(pageId: String?) {
        val cursor = pageId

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
