package qf

import callbacks.LogoutCallback
import storage.CredentialStore

/** The OneDrive photo source: its signed-in session and token. */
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

    companion object {
        @JvmStatic
        val instance = OneDriveSource()
    }
}
