/*
 * Device albums and photos load in two steps per page: a repository read on the IO dispatcher,
 * then adapter, spinner and paging updates back on the caller's context. Both album pages share
 * showAlbums. The photos page splits fetching (loadPage) from display (onPageLoaded), where offset
 * 0 replaces the list and any other offset appends. The month pages read year, month and scroll
 * flags from the fragment arguments.
 */
package com.zalrolix.gallerylib.local.fragment

import bean.AlbumItem
import gf.GalleryResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import loading.LoadingIndicator
import model.GalleryBean
import repository.LocalAlbumRepository
import route.AlbumRoute

// How the device pages load: MediaStore is read on the IO dispatcher, each page shows all it has
// at once (there is no next page), and the loading spinner goes away when it is shown.

internal suspend fun loadMainAlbumsCoroutine(page: LocalMainPage, paging: Int?) {
    val albums = withContext(Dispatchers.IO) { LocalAlbumRepository.instance.mainAlbums() }
    page.showAlbums(albums)
}

/**
 * The list comes from the page's own loadAlbumList, with no dispatcher switch here.
 */
internal suspend fun loadLocalAlbumsCoroutine(page: BaseLocalAlbumsPage, paging: Int?) {
    page.showAlbums(page.loadAlbumList())
}

private fun com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment<AlbumItem, Int, Any>.showAlbums(albums: List<AlbumItem>) {
    LoadingIndicator.showLoading(this, false)
    getAdapter2().setList(albums)
    loadMoreEnd(albums)
    LoadingIndicator.showEmpty(this, albums.isEmpty())
}

internal suspend fun LocalPhotosPage.loadPage(album: AlbumRoute, offset: Int): List<Any> =
    withContext(Dispatchers.IO) { LocalAlbumRepository.instance.photos(album) }

internal fun LocalPhotosPage.onPageLoaded(offset: Int, items: List<Any>) {
    LoadingIndicator.showLoading(this, false)
    // Items that are not GalleryBean are dropped, so a list of five with two other items shows
    // three.
    val beans = items.filterIsInstance<GalleryBean>()
    if (offset == 0) adapter2.setList(beans) else adapter2.addData(beans)
    loadMoreEnd(beans)
    if (arguments?.getBoolean("scrollToBottom") == true) recyclerView.scrollToPosition(adapter2.itemCount - 1)
}

internal suspend fun LocalMonthAlbumsPage.loadYearAlbums(index: Int?) {
    val albums = withContext(Dispatchers.IO) { LocalAlbumRepository.instance.monthAlbums() }
    LoadingIndicator.showLoading(this, false)
    adapter.setList(albums)
    loadMoreEnd(albums)
    if (arguments?.getBoolean("scrollToYear") == true) scrollToYear(arguments?.getInt("year") ?: return)
}

internal suspend fun LocalMonthPhotosPage.loadPhotos(index: Int?) {
    // Without arguments the function returns at once.
    val year = arguments?.getInt("year") ?: return
    val month = arguments?.getInt("month") ?: -1
    val response = processResponse(index, GalleryResponse(withContext(Dispatchers.IO) { LocalAlbumRepository.instance.monthPhotos(year, month) }))
    LoadingIndicator.showLoading(this, false)
    // A null index is the first load and replaces the list; any other index appends.
    if (index == null) adapter.setList(response.items) else adapter.addData(response.items)
    loadMoreEnd(response.items)
    if (arguments?.getBoolean("scrollToMonth") == true) scrollToMonth(month)
}
