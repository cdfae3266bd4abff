/*
 * Supplies the shared albums page with albums from GooglePhotoRepository, loaded on the IO
 * dispatcher so the caller's thread is not used for the load.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import com.zalrolix.gallerylib.googlephoto.bean.Album
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import repository.GooglePhotoRepository

class GooglePhotoAlbumsPage :
    BaseGooglePhotoAlbumsPage() {

    override suspend fun fetchAlbums(): List<Album> {
        val repository: GooglePhotoRepository = GooglePhotoRepository.instance
        return withContext(Dispatchers.IO) {
            repository.loadAlbums()
        }
    }

}
