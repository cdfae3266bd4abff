package com.alnoro.jallator;

import android.content.res.Resources;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode;
import com.alnoro.wrenda.commonlibrary.model.AppName;
import com.alnoro.jallator.tools.AppPreferences;

import config.ServerKind;
import locale.LocaleManager;

import java.util.UUID;

/** Static access to the running application and its settings. */
public final class AppContext {

    private static BaseApplication application;
    private static ServerKind serverKind = ServerKind.LIVE;

    private AppContext() {
    }

    static void init(BaseApplication app) {
        application = app;
    }

    /** The country the app sells in, from the device's locale. */
    public static locale.CountryCode getCountry() {
        return locale.CountryCode.fromCountry(java.util.Locale.getDefault().getCountry());
    }

    public static BaseApplication getApplication() {
        return application;
    }

    public static Resources getResource() {
        return application.getResources();
    }

    public static String getString(int resId) {
        return application.getString(resId);
    }

    public static AppName getAppName() {
        return AppName.EasyTitle;
    }

    public static ServerKind getServerKind() {
        return serverKind;
    }

    public static void setServerKind(ServerKind kind) {
        serverKind = kind;
    }

    /** The base URL of the server the API clients talk to, as the server setting picks it. */
    public static String getServerUrl() {
        return ServerDevelopMode.getUrl(serverKind);
    }

    /** SA (stand-alone) builds offer no live chat; this app is not one. */
    public static boolean isSAApp() {
        return false;
    }

    /** The app as the server and the support team know it. */
    public static String getClientId() {
        return getAppName().clientName + "-android";
    }

    /** This install's id, made on first use and kept in the settings. */
    public static synchronized String getInstallId() {
        String id = AppPreferences.instance().getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            AppPreferences.instance().putString("install_id", id);
        }
        return id;
    }

    public static LocaleManager getLocaleManager() {
        return LocaleManager.INSTANCE;
    }

    /** Where uploads go: the server's API, waiting for the method name. */
    public static String getUploadUrl(boolean secure) {
        String base = getServerUrl();
        return (base.endsWith("/") ? base : base + "/") + "api?method=";
    }

    /** The shape of this device's screen. */
    public static device.DeviceUtils.DeviceType getDeviceType() {
        return device.DeviceUtils.checkDeviceType(application);
    }

    /** The signed-in user's session key, null when nobody is signed in. */
    public static String getSessionKey() {
        return AppPreferences.instance().getString("session_key", null);
    }
}
