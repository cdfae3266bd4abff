package com.zalrolix.gallerylib.jallator.fragment

import api.ApiClientHolder
import com.google.gson.Gson
import com.zalrolix.gallerylib.api.GalleryApiService
import com.zalrolix.gallerylib.jallator.bean.Album
import com.zalrolix.gallerylib.jallator.bean.Photo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lf.SourceEventRegistry
import model.GallerySource
import com.zalrolix.gallerylib.fragment.showLoadedPhotos
import loading.LoadingIndicator

// How the app's own album pages load: the whole list at once, page by page of PAGE_SIZE, from the
// app's server on the IO dispatcher; a failed request ends the page's loading as failed, a refused
// session shows the sign-in page.

private const val PAGE_SIZE = 1000

private suspend fun <T> requestAll(method: String, session: String, params: Map<String, String>, field: String, type: Class<Array<T>>): List<T>? =
    withContext(Dispatchers.IO) {
        try {
            val all = mutableListOf<T>()
            do {
                val reply = ApiClientHolder.getService(GalleryApiService::class.java).getService(mapOf("method" to method), emptyMap(),
                    params + mapOf("key" to session, "offset" to all.size.toString(), "limit" to PAGE_SIZE.toString()))
                if (reply.get("result")?.asBoolean != true) {
                    // the server refused the session: the container signs the source out and shows its sign-in page
                    SourceEventRegistry.tokenRefused(GallerySource.GALLERY_SOURCE_JALLATOR)
                    return@withContext null
                }
                val page = reply.getAsJsonArray(field)?.let { Gson().fromJson(it, type).toList() } ?: emptyList()
                all += page
            } while (page.size >= PAGE_SIZE)
            all
        } catch (e: Exception) {
            null
        }
    }

internal suspend fun loadAlbumPage(page: JallatorMainPage, pageIndex: Int, session: String, param: Int?) {
    val albums = requestAll("photo.get_album_list", session, emptyMap(), "albums", Array<Album>::class.java)
    LoadingIndicator.showLoading(page, false)
    if (albums == null) {
        page.loadMoreFail()
        return
    }
    page.getAdapter2().setList(albums)
    page.loadMoreEnd(albums)
}

internal suspend fun loadPhotoPage(page: JallatorSecondPage, pageIndex: Int, session: String, param: Int?) {
    val photos = requestAll("photo.get_album_info", session, mapOf("album_id" to page.pageId, "type" to "0"), "photos", Array<Photo>::class.java)
    page.showLoadedPhotos(photos, hintEmpty = false)
}
