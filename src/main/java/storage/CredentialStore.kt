package storage

import android.content.Context
import com.dropbox.core.oauth.DbxCredential
import core.ActivityTracker
import gallerysync.GalleryAccountSync
import td.DropboxSource

/** The sign-in token of one photo cloud, in the app's private preferences. */
class CredentialStore(private val name: String) {
    private val prefs get() = ActivityTracker.context.getSharedPreferences("credentials_$name", Context.MODE_PRIVATE)

    var accessToken: String?
        get() = prefs.getString("access_token", null)
        set(value) = prefs.edit().putString("access_token", value).apply()

    fun clear() = prefs.edit().clear().apply()

    /** The Dropbox credential kept by [saveCredential]; null when signed out. */
    fun getCredential(): DbxCredential? = try {
        prefs.getString("credential", null)?.let { DbxCredential.Reader.readFully(it) }
    } catch (e: Exception) {
        null
    }

    fun storeCredentialLocally(credential: DbxCredential) = saveCredential(credential, true)

    /** Keeps a Dropbox sign-in; notify tells the app's own Dropbox source of it. */
    fun saveCredential(credential: DbxCredential, notify: Boolean) {
        prefs.edit().putString("credential", DbxCredential.Writer.writeToString(credential))
            .putString("access_token", credential.accessToken).apply()
        if (notify) GalleryAccountSync.dropboxAccountChanged()
    }

    companion object {
        /** The Dropbox source's store. */
        @JvmStatic
        val instance get() = DropboxSource.instance.credentialStore
    }
}
