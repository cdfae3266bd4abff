/*
 * Supplies the shared albums page with Google Photos content categories, returned as albums by the
 * repository's getCategories extension.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import categories.getCategories
import com.zalrolix.gallerylib.googlephoto.bean.Album
import repository.GooglePhotoRepository

class GooglePhotoCategoriesPage : BaseGooglePhotoAlbumsPage() {

    override suspend fun fetchAlbums(): List<Album> {
        return GooglePhotoRepository.instance.getCategories()
    }

}
