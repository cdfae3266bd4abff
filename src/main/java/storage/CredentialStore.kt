package storage

import android.content.Context
import core.ActivityTracker

/** The sign-in token of one photo cloud, in the app's private preferences. */
class CredentialStore(name: String) {
    private val prefs by lazy { ActivityTracker.context.getSharedPreferences("credentials_$name", Context.MODE_PRIVATE) }

    var accessToken: String?
        get() = prefs.getString("access_token", null)
        set(value) = prefs.edit().putString("access_token", value).apply()

    fun clear() = prefs.edit().clear().apply()
}
