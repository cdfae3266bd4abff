package com.zalrolix.gallerylib.googledrive.fragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import le.DriveFileBean
import loading.LoadingIndicator
import oe.DriveClient

// How a Drive folder's photos load (a fake folder's page): all of them at once, on the IO
// dispatcher; a failed request ends the page's loading as failed.

internal suspend fun loadPhotos(page: GoogleDrivePhotoFragment, folderId: String?) {
    val photos = withContext(Dispatchers.IO) {
        try {
            DriveClient.getInstance().listFolder(page.pageId).map { DriveFileBean(it) }.filter { it.isImageType() }
        } catch (e: Exception) {
            null
        }
    }
    LoadingIndicator.showLoading(page, false)
    if (photos == null) {
        page.loadMoreFail()
        return
    }
    page.handleNewData(photos, true)
    page.loadMoreEnd(photos)
    LoadingIndicator.showEmpty(page, photos.isEmpty())
}
