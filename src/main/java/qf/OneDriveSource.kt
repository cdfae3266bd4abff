package qf

import android.app.Activity
import callbacks.LogoutCallback
import com.microsoft.services.msa.LiveAuthClient
import gallerysync.GalleryAccountSync
import kotlinx.coroutines.suspendCancellableCoroutine
import storage.CredentialStore
import kotlin.coroutines.resume

/** The OneDrive photo source: its signed-in session (Microsoft account sign-in) and token. */
class OneDriveSource private constructor() {
    val credentialStore = CredentialStore("onedrive")
    var session: Session? = null

    /** A signed-in OneDrive session; its auth client signs out. */
    class Session(private val authClient: AuthClient?) {
        fun authClient() = authClient
    }

    interface AuthClient {
        fun logout(callback: LogoutCallback)
    }

    /** Signs in with a Microsoft account; the session's token, or null when the sign-in did not end signed in. */
    suspend fun signIn(activity: Activity): String? {
        val client = LiveAuthClient()
        val token = suspendCancellableCoroutine<String?> { done -> client.login(activity) { done.resume(it) } } ?: return null
        saveToken(token, true)
        session = Session(object : AuthClient {
            override fun logout(callback: LogoutCallback) {
                client.logout()
                callback.onLogoutComplete()
            }
        })
        return token
    }

    /** Keeps the token (empty: signed out); notify tells the app's own OneDrive source. */
    fun saveToken(token: String, notify: Boolean) {
        credentialStore.accessToken = token.ifEmpty { null }
        if (notify) GalleryAccountSync.oneDriveAccountChanged(token.isNotEmpty())
    }

    companion object {
        @JvmStatic
        val instance = OneDriveSource()
    }
}
