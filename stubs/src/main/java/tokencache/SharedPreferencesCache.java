package tokencache;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for MSAL common's SharedPreferences credential cache (com.microsoft.identity:common, not served). */
public class SharedPreferencesCache {

    public final Storage storage;

    public SharedPreferencesCache(Context context, String name) {
        storage = new Storage(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /** The preferences file the credentials are kept in. */
    public static final class Storage {
        public final SharedPreferences preferences;

        Storage(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public void clear() {
            preferences.edit().clear().commit();
        }
    }
}
