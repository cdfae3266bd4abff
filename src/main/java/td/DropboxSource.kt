package td

import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.v2.DbxClientV2
import storage.CredentialStore

/** The Dropbox photo source and its sign-in token. */
class DropboxSource private constructor() {
    val credentialStore = CredentialStore("dropbox")

    /** Tells Dropbox to forget the stored token; a failure leaves only the local copy to clear. */
    suspend fun revokeToken() {
        val token = credentialStore.accessToken ?: return
        try {
            DbxClientV2(DbxRequestConfig.newBuilder("easytiles").build(), token).auth().tokenRevoke()
        } catch (e: Exception) {
        }
    }

    companion object {
        @JvmStatic
        val instance = DropboxSource()
    }
}
