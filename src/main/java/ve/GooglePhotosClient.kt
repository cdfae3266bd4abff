package ve

import android.content.Context
import com.google.gson.Gson
import com.zalrolix.gallerylib.googlephoto.api.GooglePhotoApiService
import com.zalrolix.gallerylib.googlephoto.api.GooglePhotoKeywordSearchApiService
import com.zalrolix.gallerylib.googlephoto.api.GoogleTokenService
import com.zalrolix.gallerylib.googlephoto.bean.BatchGetResult
import com.zalrolix.gallerylib.googlephoto.bean.GoogleAccount
import com.zalrolix.gallerylib.googlephoto.bean.UserInfo
import core.ActivityTracker
import gallerysync.GalleryAccountSync
import kotlinx.coroutines.runBlocking
import model.GallerySource
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import storage.CloudHttp
import storage.CredentialStore

/**
 * The Google Photos and Drive sources' client and their sign-in: the Google account (tokens, kept
 * in the app's private preferences) and the services of the Photos and token APIs, reached at
 * photosBaseUrl and tokenBaseUrl.
 */
class GooglePhotosClient private constructor() {
    val credentialStore = CredentialStore("google")
    var photosBaseUrl = "https://photoslibrary.googleapis.com/"
    var tokenBaseUrl = "https://www.googleapis.com/"

    private val prefs get() = ActivityTracker.context.getSharedPreferences("credentials_google", Context.MODE_PRIVATE)

    private fun <T> service(baseUrl: String, type: Class<T>, client: OkHttpClient = OkHttpClient()): T =
        Retrofit.Builder().baseUrl(baseUrl).client(client).addConverterFactory(GsonConverterFactory.create(CloudHttp.gson)).build().create(type)

    // a refused token is refreshed once before the source is signed out
    private val photosClient by lazy { CloudHttp.clientFor(GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS) { runBlocking { refreshToken() } } }

    fun photosService(): GooglePhotoApiService = service(photosBaseUrl, GooglePhotoApiService::class.java, photosClient)
    fun keywordSearchService(): GooglePhotoKeywordSearchApiService = service(photosBaseUrl, GooglePhotoKeywordSearchApiService::class.java, photosClient)
    fun tokenService(): GoogleTokenService = service(tokenBaseUrl, GoogleTokenService::class.java)

    fun getAccount(): GoogleAccount? = prefs.getString("account", null)?.let { Gson().fromJson(it, GoogleAccount::class.java) }

    /** Keeps the account (its token is the store's access token); notify tells the app's own Google source. */
    fun saveAccount(account: GoogleAccount, notify: Boolean) {
        prefs.edit().putString("account", Gson().toJson(account)).putString("access_token", account.access_token).apply()
        if (notify) GalleryAccountSync.googleAccountChanged(account)
    }

    fun getUserInfo(): UserInfo? = prefs.getString("user_info", null)?.let { Gson().fromJson(it, UserInfo::class.java) }

    fun isSignedIn() = !credentialStore.accessToken.isNullOrEmpty()

    val isUserSignIn get() = isSignedIn()

    /** Trades the sign-in's server auth code for the account's tokens, then reads who signed in; null on failure. */
    suspend fun signIn(code: String): GoogleAccount? = try {
        val config = ActivityTracker.galleryConfig.googleConfig ?: throw IllegalArgumentException("Add googleConfig param in GalleryLib.init()")
        val account = tokenService().requestToken(code, config.clientId, config.clientSecret)
        account.expire_time = System.currentTimeMillis() + (account.expires_in ?: 0) * 1000
        saveAccount(account, true)
        account.access_token?.let { token ->
            val info = tokenService().userinfo("json", token)
            prefs.edit().putString("user_info", Gson().toJson(info)).apply()
            GalleryAccountSync.googleUserInfoChanged(info)
        }
        account
    } catch (e: Exception) {
        null
    }

    /** The account's token, refreshed first when it has expired; null when signed out or the refresh fails. */
    suspend fun getAccessToken(): String? {
        val account = getAccount() ?: return credentialStore.accessToken
        if ((account.expire_time ?: Long.MAX_VALUE) > System.currentTimeMillis()) return account.access_token
        return refreshToken(account)
    }

    /** A new token for the account's refresh token; null when signed out or the refresh fails. */
    suspend fun refreshToken(account: GoogleAccount? = getAccount()): String? {
        if (account == null) return null
        val config = ActivityTracker.galleryConfig.googleConfig ?: return null
        return try {
            val fresh = tokenService().refreshToken(config.clientId, config.clientSecret, account.refresh_token ?: return null, "refresh_token")
            val kept = GoogleAccount(fresh.access_token, fresh.refresh_token ?: account.refresh_token, fresh.expires_in, fresh.scope ?: account.scope,
                fresh.token_type, fresh.id_token ?: account.id_token)
            kept.expire_time = System.currentTimeMillis() + (fresh.expires_in ?: 0) * 1000
            saveAccount(kept, true)
            kept.access_token
        } catch (e: Exception) {
            null
        }
    }

    suspend fun headers(): Map<String, String> = mapOf("Authorization" to "Bearer ${getAccessToken()}")

    /** Fresh media items (new baseUrls) for the ids; null when signed out or on failure. */
    suspend fun batchGet(ids: List<String>): BatchGetResult? = try {
        photosService().batchGet(headers(), ids)
    } catch (e: Exception) {
        null
    }

    fun signOut() {
        credentialStore.clear()
    }

    companion object {
        @JvmStatic
        val instance = GooglePhotosClient()
    }
}
