package com.alnoro.jallator;

import android.content.res.Resources;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;

/** Static access to the running application and its settings. */
public final class AppContext {

    private static BaseApplication application;

    private AppContext() {
    }

    static void init(BaseApplication app) {
        application = app;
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
}
