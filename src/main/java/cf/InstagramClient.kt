package cf

import android.content.Context
import api.ApiClientHolder
import com.google.gson.Gson
import com.zalrolix.gallerylib.api.GalleryApiService
import com.zalrolix.gallerylib.bean.zalrolix.JsonObj
import com.zalrolix.gallerylib.bean.zalrolix.ZalroLixServiceBean
import com.zalrolix.gallerylib.instagram.api.InstagramApiService
import com.zalrolix.gallerylib.instagram.bean.InstagramAccount
import com.zalrolix.gallerylib.instagram.bean.InstagramBean
import com.zalrolix.gallerylib.instagram.bean.SearchResponseBody
import core.ActivityTracker
import gallerysync.GalleryAccountSync
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import model.GallerySource
import storage.CloudHttp
import storage.CredentialStore

/**
 * The Instagram photo source's Graph API client (at baseUrl; sign-in's code exchange at apiBaseUrl)
 * and its sign-in: the user's token, kept in the app's private preferences.
 */
class InstagramClient private constructor() {
    val credentialStore = CredentialStore("instagram")
    var baseUrl = "https://graph.instagram.com/"
    var apiBaseUrl = "https://api.instagram.com/"

    private val prefs get() = ActivityTracker.context.getSharedPreferences("credentials_instagram", Context.MODE_PRIVATE)

    private fun service(base: String): InstagramApiService =
        Retrofit.Builder().baseUrl(base).client(CloudHttp.clientFor(GallerySource.GALLERY_SOURCE_INSTAGRAM)).addConverterFactory(GsonConverterFactory.create(CloudHttp.gson)).build().create(InstagramApiService::class.java)

    fun getAuthedAccount(): InstagramAccount? = prefs.getString("account", null)?.let { Gson().fromJson(it, InstagramAccount::class.java) }

    /** Keeps the sign-in; notify tells the app's own Instagram source of it. */
    fun store(account: InstagramAccount, notify: Boolean) {
        prefs.edit().putString("account", Gson().toJson(account)).putString("access_token", account.access_token).apply()
        if (notify && account.access_token != null) GalleryAccountSync.instagramAccountChanged(account.access_token)
    }

    /** Trades the sign-in's code for a token, then that short-lived token for a long-lived one; null on failure. */
    suspend fun loginWithCredentials(code: String, clientId: String, clientSecret: String, redirectUrl: String): InstagramAccount? = try {
        val short = service(apiBaseUrl).token(mapOf("client_id" to clientId, "client_secret" to clientSecret,
            "grant_type" to "authorization_code", "redirect_uri" to redirectUrl, "code" to code)).get("access_token").asString
        val long = service(baseUrl).exchangeToken(mapOf("grant_type" to "ig_exchange_token", "client_secret" to clientSecret, "access_token" to short))
        keep(long.get("access_token").asString, long.get("token_type")?.asString, long.get("expires_in")?.asInt ?: 0)
    } catch (e: Exception) {
        null
    }

    /** Has the app's server (which holds the client secret) trade the code for a token; null on failure. */
    suspend fun loginWithToken(code: String, redirectUrl: String?): InstagramAccount? = try {
        val reply = ApiClientHolder.getService(GalleryApiService::class.java)
            .getService(mapOf("method" to "instagram.get_access_token"), emptyMap(), mapOf("code" to code, "redirect_uri" to (redirectUrl ?: "")))
        val token = Gson().fromJson(Gson().fromJson(reply, ZalroLixServiceBean::class.java).jsonObj, JsonObj::class.java)
        keep(token.access_token ?: throw IllegalStateException("no token"), token.token_type, token.expires_in?.toInt() ?: 0)
    } catch (e: Exception) {
        null
    }

    private fun keep(token: String, type: String?, expiresIn: Int) =
        InstagramAccount(token, type, expiresIn, System.currentTimeMillis() + expiresIn * 1000L).also { store(it, true) }

    /** The user's media, every page of it. */
    suspend fun media(fields: String): List<InstagramBean> {
        val items = mutableListOf<InstagramBean>()
        var page: SearchResponseBody? = service(baseUrl).media(fields, 100, credentialStore.accessToken)
        while (page != null) {
            items += page.data.orEmpty()
            page = page.paging?.next?.let { service(baseUrl).next(it) }
        }
        return items
    }

    /** The media of a carousel album. */
    suspend fun children(id: String, fields: String): List<InstagramBean> =
        service(baseUrl).children(id, fields, credentialStore.accessToken).data.orEmpty()

    /** A media item's current details (fresh media URL); null when not signed in or on failure. */
    fun fetchInstagramBean(id: String): InstagramBean? =
        CloudHttp.getJson("$baseUrl$id?fields=$MEDIA_FIELDS", credentialStore.accessToken, bearer = false, source = GallerySource.GALLERY_SOURCE_INSTAGRAM)
            ?.let { Gson().fromJson(it, InstagramBean::class.java) }

    companion object {
        const val MEDIA_FIELDS = "id,media_type,media_url,thumbnail_url,permalink,timestamp,username"

        @JvmStatic
        val instance = InstagramClient()
    }
}
