/*
 * Reads and writes settings in the app's preferences, storing each key under a "remote_" prefix so
 * it cannot clash with other preference keys.
 */
package config;

import com.alnoro.jallator.tools.AppPreferences;

/** Remote settings: there is no remote config service here, so values are the ones the app keeps locally, else the defaults. */
public final class RemoteConfig {
    /**
     * Created eagerly. It holds no state of its own, and every call goes to AppPreferences.
     */
    private static final RemoteConfig INSTANCE = new RemoteConfig();

    public static RemoteConfig instance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return AppPreferences.instance().getBoolean("remote_" + key, defValue);
    }

    public String getString(String key, String defValue) {
        return AppPreferences.instance().getString("remote_" + key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        AppPreferences.instance().putBoolean("remote_" + key, value);
    }

    public void remove(String key) {
        AppPreferences.instance().remove("remote_" + key);
    }

    public void setString(String key, String value) {
        AppPreferences.instance().putString("remote_" + key, value);
    }

    public int getInt(String key, int defValue) {
        return AppPreferences.instance().getInt("remote_" + key, defValue);
    }

    /**
     * Takes the value before the key, unlike setBoolean and setString.
     */
    public void putInt(int value, String key) {
        AppPreferences.instance().putInt("remote_" + key, value);
    }

    /**
     * Stored as a string, so it reads back through getString and not as a long.
     */
    public void setLong(long value, String key) {
        AppPreferences.instance().putString("remote_" + key, String.valueOf(value));
    }
}
