package com.alnoro.jallator;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode;

/** The app's Application class (the manifest names it). */
public class PurpleRainApp extends BaseApplication {

    private static PurpleRainApp lastInstance;

    public static PurpleRainApp getLastInstance() {
        return lastInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lastInstance = this;
        AppContext.init(this);
        ServerDevelopMode.setServerInfo();
    }
}
