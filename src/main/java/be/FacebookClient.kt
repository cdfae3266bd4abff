package be

import com.facebook.AccessToken
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zalrolix.gallerylib.facebook.bean.Album
import com.zalrolix.gallerylib.facebook.bean.FacebookBean
import model.GallerySource
import storage.CloudHttp
import storage.CredentialStore

/** The Facebook photo source's Graph API client (at baseUrl), with the Facebook login's token. */
class FacebookClient private constructor() {
    val credentialStore = CredentialStore("facebook")
    var baseUrl = "https://graph.facebook.com/"

    private val token get() = AccessToken.getCurrentAccessToken()?.token ?: credentialStore.accessToken

    /** A photo's current details (fresh image URLs); null when not signed in or on failure. */
    fun fetchPhotoDetail(id: String): FacebookBean? =
        CloudHttp.getJson("$baseUrl$id?fields=$PHOTO_FIELDS", token, bearer = false, source = GallerySource.GALLERY_SOURCE_FACEBOOK)
            ?.let { Gson().fromJson(it, FacebookBean::class.java) }

    /** The user's albums, every page of them; null when not signed in or on failure. */
    fun loadAlbums(): List<Album>? = pages("${baseUrl}me/albums?fields=$ALBUM_FIELDS", Album::class.java)

    /** An album's photos, every page of them; null when not signed in or on failure. */
    fun loadPhotos(albumId: String): List<FacebookBean>? = pages("$baseUrl$albumId/photos?fields=$PHOTO_FIELDS", FacebookBean::class.java)

    private fun <T> pages(first: String, type: Class<T>): List<T>? {
        val items = mutableListOf<T>()
        var url: String? = first
        while (url != null) {
            val page: JsonObject = CloudHttp.getJson(url, token, bearer = false, source = GallerySource.GALLERY_SOURCE_FACEBOOK) ?: return null
            page.getAsJsonArray("data")?.forEach { items += CloudHttp.gson.fromJson(it, type) }
            url = page.getAsJsonObject("paging")?.get("next")?.asString
        }
        return items
    }

    companion object {
        private const val PHOTO_FIELDS = "id,name,created_time,updated_time,height,width,picture,source,images"
        // cover_photo{id,created_time}, its braces escaped
        private const val ALBUM_FIELDS = "id,name,created_time,cover_photo%7Bid,created_time%7D,count"

        @JvmStatic
        val instance = FacebookClient()
    }
}
