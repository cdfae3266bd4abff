package td

import com.dropbox.core.DbxHost
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.http.HttpRequestor
import com.dropbox.core.http.OkHttp3Requestor
import com.dropbox.core.v2.DbxClientV2
import core.ActivityTracker
import storage.CredentialStore

/** The Dropbox photo source and its sign-in token; host and requestor say where its API is reached. */
class DropboxSource private constructor() {
    val credentialStore = CredentialStore("dropbox")
    var host: DbxHost = DbxHost.DEFAULT
    var requestor: HttpRequestor = OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient())

    fun requestConfig(): DbxRequestConfig =
        DbxRequestConfig.newBuilder(ActivityTracker.galleryConfig.dropboxConfig?.clientId ?: "easytiles")
            .withHttpRequestor(requestor).withAutoRetryEnabled(3).build()

    /** A client of the signed-in account; null when signed out. */
    fun client(): DbxClientV2? = credentialStore.accessToken?.let { DbxClientV2(requestConfig(), it, host) }

    /** Tells Dropbox to forget the stored token; a failure leaves only the local copy to clear. */
    suspend fun revokeToken() {
        try {
            client()?.auth()?.tokenRevoke()
        } catch (e: Exception) {
        }
    }

    companion object {
        @JvmStatic
        val instance = DropboxSource()
    }
}
