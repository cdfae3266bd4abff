package com.zalrolix.gallerylib.dropbox.fragment

import com.dropbox.core.BadRequestException
import com.dropbox.core.InvalidAccessTokenException
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.ListFolderResult
import com.zalrolix.easytiles.ww.R
import item.DropboxItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import loading.LoadingIndicator
import lf.SourceEventRegistry
import model.GalleryBean
import model.GallerySource
import td.DropboxSource

// How the Dropbox pages load: one page of a folder's listing per call, on the IO dispatcher; the
// listing's cursor is the key of the next page. A failed request ends the page's loading as failed.

private suspend fun listPage(path: String, cursor: String?): ListFolderResult? = withContext(Dispatchers.IO) {
    try {
        val client = DropboxSource.instance.client() ?: return@withContext null
        if (cursor.isNullOrEmpty()) client.files().listFolder(path) else client.files().listFolderContinue(cursor)
    } catch (e: Exception) {
        // a refused token signs the source out
        if (e is InvalidAccessTokenException || e is BadRequestException) SourceEventRegistry.tokenRefused(GallerySource.GALLERY_SOURCE_DROPBOX)
        null
    }
}

private fun photosOf(result: ListFolderResult) =
    result.entries.filter { it is FileMetadata && DropboxItem.isImageName(it.name) }.map { DropboxItem(it) }

internal suspend fun loadFilePage(page: DropboxUnifiedFragment, cursor: String?) {
    val adapter = page.getAdapter2()
    val result = listPage(page.pageId, cursor)
    LoadingIndicator.showLoading(page, false)
    if (result == null) {
        page.loadMoreFail()
        return
    }
    val folders = result.entries.filterIsInstance<FolderMetadata>().map { DropboxItem(it) }
    val photos = photosOf(result)
    // A folder holding folders and photos shows its photos as one more folder, opened on its own.
    val items: List<GalleryBean> = if (!adapter.getListState().isFileMixed && folders.isNotEmpty() && photos.isNotEmpty()) {
        folders + DropboxItem(photos[0].metadata, true, page.getString(R.string.g_photos_in_folder))
    } else folders + photos
    if (cursor.isNullOrEmpty()) adapter.setList(items) else adapter.addData(items)
    finishPage(page, result, items)
    LoadingIndicator.showEmpty(page, adapter.data.isEmpty())
}

internal suspend fun loadPhotoPage(page: DropboxPhotoFragment, cursor: String?) {
    val result = listPage(page.pageId, cursor)
    LoadingIndicator.showLoading(page, false)
    if (result == null) {
        page.loadMoreFail()
        return
    }
    val photos = photosOf(result)
    page.handleNewData(photos, cursor.isNullOrEmpty())
    finishPage(page, result, photos)
    LoadingIndicator.showEmpty(page, page.getAdapter2().data.isEmpty())
}

private fun finishPage(page: com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment<GalleryBean, String, Any>, result: ListFolderResult, items: List<GalleryBean>) {
    if (result.hasMore) {
        page.pendingNextParam = result.cursor
        page.loadMoreComplete(items)
    } else {
        page.pendingNextParam = null
        page.loadMoreEnd(items)
    }
}
