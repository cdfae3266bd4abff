package com.zalrolix.fplib;

import android.content.Context;

import com.alnoro.jallator.AppContext;

import org.json.JSONArray;

import config.GalleryConfig;
import session.AppSession;

/**
 * The photo library's view of the app: its context and main thread, the photo services the
 * server config names, and the library's settings (those of the gallery it shares them with).
 */
public final class FPLibApp {
    private static final FPLibApp INSTANCE = new FPLibApp();
    private final Config config = new Config();

    /** The library's settings. */
    public static final class Config {
        /** Forces the Drive scope on the Google sign-in whatever the services. */
        public boolean googleDriveEnabled;
        public String googleRedirectUrl = "http://localhost/google_redirect_url";

        public String getGoogleClientId() {
            return GalleryConfig.INSTANCE.getGoogleConfig() == null ? null : GalleryConfig.INSTANCE.getGoogleConfig().getClientId();
        }

        public String getGoogleRedirectUrl() {
            return googleRedirectUrl;
        }

        public boolean isGoogleDriveEnabled() {
            return googleDriveEnabled;
        }

        public String getDropboxAppKey() {
            return GalleryConfig.INSTANCE.getDropboxConfig() == null ? null : GalleryConfig.INSTANCE.getDropboxConfig().getAppKey();
        }
    }

    private FPLibApp() {
    }

    public static FPLibApp getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return AppContext.getApplication();
    }

    public void runOnUiThread(Runnable runnable) {
        AppContext.getApplication().postOnMainThread(runnable);
    }

    /** The photo services the server config names ("Picasa", "GoogleDrive"...); null when it names none. */
    public JSONArray getPhotoServices() {
        return AppSession.getInstance().sourceNames;
    }

    public Config getConfig() {
        return config;
    }
}
