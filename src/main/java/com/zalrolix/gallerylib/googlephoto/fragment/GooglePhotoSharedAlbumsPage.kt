/*
 * Supplies shared albums to the albums page by calling the repository's loadSharedAlbums on the IO
 * dispatcher.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import com.zalrolix.gallerylib.googlephoto.bean.Album
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import repository.GooglePhotoRepository

class GooglePhotoSharedAlbumsPage : BaseGooglePhotoAlbumsPage() {
    override suspend fun fetchAlbums(): List<Album> {
        val repository = GooglePhotoRepository.instance
        return withContext(Dispatchers.IO) {
            repository.loadSharedAlbums()
        }
    }
}
