/*
 * Lists the local albums for a single year, taken from the "year" argument, by querying the
 * repository on the IO dispatcher.
 */
package com.zalrolix.gallerylib.local.fragment

import bean.AlbumItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import repository.LocalAlbumRepository

class LocalYearMonthAlbumsPage : BaseLocalAlbumsPage() {
    override suspend fun loadAlbumList(): List<AlbumItem> {
        val repository = LocalAlbumRepository.instance
        // The exception only fires when there are no arguments at all; with a Bundle that lacks
        // "year", getInt returns 0.
        val year = arguments?.getInt("year")
            ?: throw IllegalArgumentException("The year argument is required")
        return withContext(Dispatchers.IO) {
            repository.yearMonthAlbums(year)
        }
    }
}
