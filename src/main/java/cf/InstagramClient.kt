package cf

import com.google.gson.Gson
import com.zalrolix.gallerylib.instagram.bean.InstagramBean
import storage.CloudHttp
import storage.CredentialStore

/** The Instagram photo source's Graph API client and its sign-in token. */
class InstagramClient private constructor() {
    val credentialStore = CredentialStore("instagram")
    var baseUrl = "https://graph.instagram.com/"

    /** A media item's current details (fresh media URL); null when not signed in or on failure. */
    fun fetchInstagramBean(id: String): InstagramBean? =
        CloudHttp.getJson("$baseUrl$id?fields=$MEDIA_FIELDS", credentialStore.accessToken, bearer = false)
            ?.let { Gson().fromJson(it, InstagramBean::class.java) }

    companion object {
        private const val MEDIA_FIELDS = "id,media_type,media_url,thumbnail_url,permalink,timestamp,username"

        @JvmStatic
        val instance = InstagramClient()
    }
}
