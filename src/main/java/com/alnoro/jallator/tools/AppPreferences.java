/*
 * Wraps one private SharedPreferences file, named app_preferences, behind a lazily made singleton.
 * Each getter returns the caller's default when the key is absent, and each setter writes its one
 * key through a fresh editor.
 */
package com.alnoro.jallator.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnoro.jallator.AppContext;

/** The app's key-value settings, kept in one SharedPreferences file. */
public final class AppPreferences {

    private static AppPreferences instance;
    private final Context context;
    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /** The store of the running application. */
    public static synchronized AppPreferences instance() {
        // The store is rebuilt when the running application object differs from the one it was
        // made with, so a store made under an earlier application object is replaced rather than
        // reused. The method is synchronized so two threads can't both build it.
        if (instance == null || instance.context != AppContext.getApplication()) {
            instance = new AppPreferences(AppContext.getApplication());
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a put already sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /** Sets a boolean flag to true. */
    public void setFlag(String key) {
        putBoolean(key, true);
    }
}
