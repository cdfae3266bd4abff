/*
 * Feeds the shared albums page with the repository's year albums, loaded through a suspending
 * call.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import com.zalrolix.gallerylib.googlephoto.bean.Album
import repository.GooglePhotoRepository

class GooglePhotoYearsAlbumsPage : BaseGooglePhotoAlbumsPage() {

    override suspend fun fetchAlbums(): List<Album> =
        GooglePhotoRepository.instance.getYearsAlbums()
}
