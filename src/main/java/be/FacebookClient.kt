package be

import com.google.gson.Gson
import com.zalrolix.gallerylib.facebook.bean.FacebookBean
import storage.CloudHttp
import storage.CredentialStore

/** The Facebook photo source's Graph API client and its sign-in token. */
class FacebookClient private constructor() {
    val credentialStore = CredentialStore("facebook")
    var baseUrl = "https://graph.facebook.com/"

    /** A photo's current details (fresh image URLs); null when not signed in or on failure. */
    fun fetchPhotoDetail(id: String): FacebookBean? =
        CloudHttp.getJson("$baseUrl$id?fields=$PHOTO_FIELDS", credentialStore.accessToken, bearer = false)
            ?.let { Gson().fromJson(it, FacebookBean::class.java) }

    companion object {
        private const val PHOTO_FIELDS = "id,name,created_time,updated_time,height,width,picture,source,images"

        @JvmStatic
        val instance = FacebookClient()
    }
}
