/*
 * A single shared loader for the device's albums.
 */
package jf

import bean.AlbumItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import repository.LocalAlbumRepository

/** The device's albums, loaded off the main thread. */
class LocalAlbumManager private constructor() {
    /**
     * Switches to the IO dispatcher so the repository read blocks no main-thread caller.
     */
    suspend fun loadAlbums(): MutableList<AlbumItem> = withContext(Dispatchers.IO) { LocalAlbumRepository.instance.albums() }

    companion object {
        @JvmStatic
        val instance = LocalAlbumManager()
    }
}
