package prefs

import com.alnoro.jallator.tools.AppPreferences

/** Settings groups kept in the app's preferences. */
object PreferenceHolder {
    class Settings {
        fun store(): AppPreferences = AppPreferences.instance()
    }

    val photoSettings: Lazy<Settings> = lazy { Settings() }
}
