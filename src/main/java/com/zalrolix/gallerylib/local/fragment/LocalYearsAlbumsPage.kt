/*
 * Lists the local year albums by querying the repository on the IO dispatcher, off the main
 * thread.
 */
package com.zalrolix.gallerylib.local.fragment

import bean.AlbumItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import repository.LocalAlbumRepository

class LocalYearsAlbumsPage : BaseLocalAlbumsPage() {
    override suspend fun loadAlbumList(): List<AlbumItem> {
        val repository = LocalAlbumRepository.instance
        return withContext(Dispatchers.IO) {
            repository.yearAlbums()
        }
    }
}
