/*
 * Supplies the album list for the shared local albums page by loading it from LocalAlbumManager.
 */
package com.zalrolix.gallerylib.local.fragment

import bean.AlbumItem
import jf.LocalAlbumManager

class LocalMyAlbumsPage : BaseLocalAlbumsPage() {

    override suspend fun loadAlbumList(): MutableList<AlbumItem> {
        return LocalAlbumManager.instance.loadAlbums()
    }
}
