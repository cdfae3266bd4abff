package com.zalrolix.gallerylib.googlephoto.search

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import loading.LoadingIndicator
import model.GalleryGroup
import model.GallerySource
import repository.GooglePhotoRepository

// How the search results load: every item the keyword finds at once, under a header naming the
// keyword, on the IO dispatcher; a failed request ends the page's loading as failed.

internal suspend fun GooglePhotoSearchResultFragment.loadSearchResults(pageToken: String?) {
    val photos = withContext(Dispatchers.IO) {
        try {
            GooglePhotoRepository.instance.keywordSearch(getAlbumName())
        } catch (e: Exception) {
            null
        }
    }
    LoadingIndicator.showLoading(this, false)
    if (photos == null) {
        loadMoreFail()
        return
    }
    getAdapter2().setList(if (photos.isEmpty()) photos else listOf(GalleryGroup(GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS, getAlbumName(), photos.size)) + photos)
    loadMoreEnd(photos)
    LoadingIndicator.showEmpty(this, photos.isEmpty())
}
