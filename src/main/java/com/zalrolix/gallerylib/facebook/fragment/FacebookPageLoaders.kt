package com.zalrolix.gallerylib.facebook.fragment

import be.FacebookClient
import com.facebook.GraphRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zalrolix.gallerylib.fragment.showLoadedPhotos
import loading.LoadingIndicator

// How the Facebook pages load: the user's albums, or an album's photos, every page at once from
// the Graph API on the IO dispatcher; a failed request ends the page's loading as failed.

internal suspend fun loadAlbums(page: FacebookMainPage, request: GraphRequest?) {
    val albums = withContext(Dispatchers.IO) { FacebookClient.instance.loadAlbums() }
    LoadingIndicator.showLoading(page, false)
    if (albums == null) {
        page.loadMoreFail()
        return
    }
    page.adapter.setList(albums)
    page.loadMoreEnd(albums)
    LoadingIndicator.showEmpty(page, albums.isEmpty())
}

internal suspend fun loadPhoto(page: FacebookPhotoFragment, request: GraphRequest?) {
    val photos = withContext(Dispatchers.IO) { FacebookClient.instance.loadPhotos(page.pageId) }
    page.showLoadedPhotos(photos)
}
