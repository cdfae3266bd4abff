package com.zalrolix.gallerylib.onedrive.fragment

import com.zalrolix.easytiles.ww.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import loading.LoadingIndicator
import mf.CloudFileBean
import model.GalleryBean
import qf.CloudFileClient

// How a OneDrive folder loads: all its items at once, on the IO dispatcher; its folders, then its
// photos, which go into one fake folder when it also holds folders and the list does not mix files.
// A failed request ends the page's loading as failed.

internal suspend fun showLoadedData(page: OneDriveUnifiedFragment, next: String?) {
    val files = withContext(Dispatchers.IO) { CloudFileClient.getInstance().listChildren(page.pageId) }
    LoadingIndicator.showLoading(page, false)
    if (files == null) {
        page.loadMoreFail()
        return
    }
    val folders = files.filter { it.isFolder }.map { CloudFileBean(it) }
    val photos = files.map { CloudFileBean(it) }.filter { it.isImageType() }
    val adapter = page.getAdapter2()
    val items: List<GalleryBean> = if (!adapter.getListState().isFileMixed && folders.isNotEmpty() && photos.isNotEmpty()) {
        folders + CloudFileBean(photos[0].file, true, page.getString(R.string.g_photos_in_folder))
    } else folders + photos
    adapter.setList(items)
    page.loadMoreEnd(items)
    LoadingIndicator.showEmpty(page, items.isEmpty())
}
