package photourl

import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ve.GooglePhotosClient

// Google Photos URLs expire: these fetch the item or album again for fresh ones; null when that fails.

suspend fun getNewPhotoOnUrlExpired(item: GooglePhotoBean): GooglePhotoBean? {
    val id = item.id ?: return null
    return withContext(Dispatchers.IO) { GooglePhotosClient.instance.batchGet(listOf(id)) }
        ?.mediaItemResults?.firstOrNull { it.mediaItem?.id == id }?.mediaItem?.also { it.tag = item.tag }
}

/** Only albums of the library (and shared ones) can be fetched again; other rows give null. */
suspend fun getNewAlbumOnUrlExpired(album: Album): Album? {
    if (album.type != AlbumType.ALBUM_TYPE_ALBUM && album.type != AlbumType.ALBUM_TYPE_SHARED_ALBUM) return null
    val id = album.id ?: return null
    return withContext(Dispatchers.IO) {
        try {
            GooglePhotosClient.instance.run { photosService().album(headers(), id) }.also { it.type = album.type; it.tag = album.tag }
        } catch (e: Exception) {
            null
        }
    }
}
