package ve

import com.google.gson.Gson
import com.zalrolix.gallerylib.googlephoto.bean.BatchGetResult
import storage.CloudHttp

/** Google Photos requests made with the signed-in Google account's token. */
class GoogleAuthClient private constructor() {
    var baseUrl = "https://photoslibrary.googleapis.com/"

    /** Fresh media items (new baseUrls) for the ids; null when not signed in or on failure. */
    fun fetchGooglePhotos(ids: List<String>): BatchGetResult? {
        val query = ids.joinToString("&") { "mediaItemIds=$it" }
        val json = CloudHttp.getJson("${baseUrl}v1/mediaItems:batchGet?$query", GooglePhotosClient.instance.credentialStore.accessToken)
        return json?.let { Gson().fromJson(it, BatchGetResult::class.java) }
    }

    companion object {
        private val instance = GoogleAuthClient()

        @JvmStatic
        fun getInstance() = instance
    }
}
