package com.zalrolix.gallerylib.googlephoto.fragment

import categories.getCategories
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import com.zalrolix.gallerylib.googlephoto.bean.ContentCategory
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import loading.LoadingIndicator
import model.GalleryBean
import model.GalleryGroup
import model.GallerySource
import repository.GooglePhotoRepository
import xe.AlbumPageId

// How the Google Photos pages load: each list whole (the repository goes through the API's pages),
// on the IO dispatcher; a failed request ends the page's loading as failed.

private val repository get() = GooglePhotoRepository.instance

private suspend fun <T> fetch(block: suspend () -> T): T? = withContext(Dispatchers.IO) {
    try {
        block()
    } catch (e: Exception) {
        null
    }
}

private fun <T : GalleryBean> BaseGalleryContentPagingFragment<T, String, Any>.show(items: List<T>?) {
    LoadingIndicator.showLoading(this, false)
    if (items == null) {
        loadMoreFail()
        return
    }
    getAdapter2().setList(items)
    loadMoreEnd(items)
    LoadingIndicator.showEmpty(this, items.isEmpty())
}

/** A photo page's list: a header naming the photos, then the photos. */
private fun BaseGalleryContentPagingFragment<GalleryBean, String, Any>.showPhotos(photos: List<GooglePhotoBean>?) {
    show(photos?.let { if (it.isEmpty()) it else listOf(GalleryGroup(GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS, getAlbumName(), it.size)) + it })
}

/** The main page: search bar, All Photos and Favorites, the years, the albums, shared albums and categories; query filters albums by title. */
internal suspend fun GooglePhotoMainPage.searchAlbums(query: String?) = show(fetch {
    val rows = mutableListOf(Album.row(AlbumType.ALBUM_TYPE_SEARCH_BAR, null))
    rows += repository.mainAlbums()
    repository.getYearsAlbums().takeIf { it.isNotEmpty() }?.let { years ->
        rows += Album.row(AlbumType.ALBUM_TYPE_YEARS_TITLE, getString(R.string.g_years))
        rows += Album.row(AlbumType.ALBUM_TYPE_LIST, null).also { it.albums = years }
    }
    fun section(title: Int, type: AlbumType, albums: List<Album>) {
        val shown = albums.filter { query == null || it.galleryName.contains(query, true) }
        if (shown.isNotEmpty()) rows += listOf(Album.row(type, getString(title))) + shown
    }
    section(R.string.g_my_albums, AlbumType.ALBUM_TYPE_ALBUMS_TITLE, repository.loadAlbums())
    section(R.string.g_shared_albums, AlbumType.ALBUM_TYPE_SHARED_ALBUMS_TITLE, repository.loadSharedAlbums())
    section(R.string.g_categories, AlbumType.ALBUM_TYPE_CATEGORIES_TITLE, repository.getCategories())
    rows
})

internal suspend fun loadAlbumsPage(page: BaseGooglePhotoAlbumsPage, token: String?) = page.show(fetch { page.fetchAlbums() })

internal suspend fun GooglePhotoAlbumPhotosPage.loadAlbumPhotos(albumId: String, token: String?) = showPhotos(fetch { repository.search(albumId) })

internal suspend fun GooglePhotoCategoryPhotosPage.loadCategoryPhotos(category: ContentCategory, token: String?) =
    showPhotos(fetch { repository.categoryPhotos(category) })

internal object GooglePhotoLoader {
    /** All photos, or the favorites, as the page's album says. */
    suspend fun loadPhotoPage(page: GooglePhotoPhotosPage, token: String?) = page.showPhotos(fetch {
        if (page.albumFilter == AlbumPageId.FAVORITES) repository.favoritePhotos() else repository.search()
    })
}

/** A page of a year-paged list (the next year is the next page's key) or of a token-paged one. */
internal fun <T : GalleryBean, NXT> BaseGalleryContentPagingFragment<T, NXT, Any>.onPageLoaded(items: List<T>, next: NXT?) {
    LoadingIndicator.showLoading(this, false)
    getAdapter2().addData(items)
    pendingNextParam = next
    if (next == null) loadMoreEnd(items) else loadMoreComplete(items)
}
