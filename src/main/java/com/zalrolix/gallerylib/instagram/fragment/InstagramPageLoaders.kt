package com.zalrolix.gallerylib.instagram.fragment

import cf.InstagramClient
import com.zalrolix.gallerylib.instagram.bean.InstagramBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zalrolix.gallerylib.fragment.showLoadedPhotos
import loading.LoadingIndicator

// How the Instagram pages load: the user's media (every page of it), or a carousel album's media,
// at once on the IO dispatcher; a failed request ends the page's loading as failed.

private suspend fun fetch(block: suspend () -> List<InstagramBean>): List<InstagramBean>? = withContext(Dispatchers.IO) {
    try {
        block()
    } catch (e: Exception) {
        null
    }
}

internal suspend fun loadMainPage(page: InstagramMainPage, next: String?) {
    val media = fetch { InstagramClient.instance.media(InstagramClient.MEDIA_FIELDS) }
    LoadingIndicator.showLoading(page, false)
    if (media == null) {
        page.loadMoreFail()
        return
    }
    page.getAdapter2().setList(media)
    page.loadMoreEnd(media)
    LoadingIndicator.showEmpty(page, media.isEmpty())
}

internal suspend fun loadPhoto(page: InstagramPhotoFragment, next: String?) {
    val media = fetch { InstagramClient.instance.children(page.pageId, InstagramClient.MEDIA_FIELDS) }
    page.showLoadedPhotos(media, hintEmpty = false)
}
