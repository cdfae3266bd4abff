package ve

import com.zalrolix.gallerylib.googlephoto.bean.BatchGetResult
import kotlinx.coroutines.runBlocking

/** Google Photos requests made with the signed-in Google account's token. */
class GoogleAuthClient private constructor() {

    /** Fresh media items (new baseUrls) for the ids; null when not signed in or on failure. Blocks. */
    fun fetchGooglePhotos(ids: List<String>): BatchGetResult? = runBlocking { GooglePhotosClient.instance.batchGet(ids) }

    companion object {
        private val instance = GoogleAuthClient()

        @JvmStatic
        fun getInstance() = instance
    }
}
