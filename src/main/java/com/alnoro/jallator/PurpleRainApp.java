package com.alnoro.jallator;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/** The app's Application class (the manifest names it). */
public class PurpleRainApp extends BaseApplication {

    private static PurpleRainApp lastInstance;

    /** How the workflow's screens lay out; a change of workflow goes back to the default. */
    public enum ScreenMode {
        Default
    }

    public ScreenMode screenMode = ScreenMode.Default;

    public void setScreenMode(ScreenMode screenMode) {
        this.screenMode = screenMode;
    }

    public static PurpleRainApp getLastInstance() {
        return lastInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lastInstance = this;
        AppContext.init(this);
        ServerDevelopMode.setServerInfo();
        // The app's image loader; it also takes plain file paths, as the app's photos carry them.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new BaseImageDownloader(this) {
                    @Override
                    protected InputStream getStreamFromOtherSource(String uri, Object extra) throws IOException {
                        return uri.startsWith("/") ? getStreamFromFile("file://" + uri, extra) : super.getStreamFromOtherSource(uri, extra);
                    }
                }).build());
    }
}
