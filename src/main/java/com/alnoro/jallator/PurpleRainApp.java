package com.alnoro.jallator;

import com.alnoro.jallator.info.Price;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zalrolix.fplib.workflow.selectphoto.v2.GalleryAccountListenerImpl;

import java.io.IOException;
import java.io.InputStream;

import executor.TaskQuery;
import gallerysync.GalleryAccountSync;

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

    /** Runs the task off the main thread, after those posted before it. */
    public void postTask(Runnable task) {
        TaskQuery.execute(task);
    }

    /** The device's photos are looked at again: the cart's photos changed on the device get marked. */
    public static void refreshPhotoLibrary() {
        MediaStoreImageUpdateManager.getInstance().startScanThread();
    }

    /** How thumbnails show: kept in memory and on disk, the old image cleared while the new one loads. */
    public static DisplayImageOptions getThumbnailDisplayOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).build();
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
        // The price table is in before a project is opened (My Projects, the tiles preview).
        Price.getInstance().fetchPriceTable(true, null);
        // The gallery's sign-ins reach the app's own photo sources (the listener GalleryLib.init took).
        GalleryAccountSync.setListener(new GalleryAccountListenerImpl());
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
