package com.zalrolix.gallerylib.googledrive.fragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import le.DriveFileBean
import com.zalrolix.gallerylib.fragment.showLoadedPhotos
import oe.DriveClient

// How a Drive folder's photos load (a fake folder's page): all of them at once, on the IO
// dispatcher; showLoadedPhotos ends the load.

internal suspend fun loadPhotos(page: GoogleDrivePhotoFragment, folderId: String?) {
    val photos = withContext(Dispatchers.IO) {
        try {
            DriveClient.getInstance().listFolder(page.pageId).map { DriveFileBean(it) }.filter { it.isImageType() }
        } catch (e: Exception) {
            null
        }
    }
    page.showLoadedPhotos(photos)
}
