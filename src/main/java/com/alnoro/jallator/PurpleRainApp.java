package com.alnoro.jallator;

import com.alnoro.jallator.info.Price;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.v2.FpAccountListenerImpl;
import com.zalrolix.fplib.workflow.selectphoto.v2.GalleryAccountListenerImpl;

import com.zalrolix.easytiles.ww.R;

import org.json.JSONArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import config.GalleryConfig;
import executor.TaskQuery;
import fpsync.FpAccountSync;
import gallerysync.GalleryAccountSync;
import session.AppSession;
import signin.SignInProviders;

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
        // The app's own sources' sign-ins reach the gallery's stores.
        FpAccountSync.setListener(new FpAccountListenerImpl());
        // The keys the gallery's cloud sign-ins take (GalleryLib.init's params), from the app's settings.
        GalleryConfig.INSTANCE.setGoogleConfig(new GalleryConfig.GoogleConfig(getString(R.string.g_google_client_id), getString(R.string.g_google_client_secret), false));
        GalleryConfig.INSTANCE.setDropboxConfig(new GalleryConfig.DropboxConfig(getString(R.string.g_dropbox_app_key), getString(R.string.g_dropbox_client_id)));
        GalleryConfig.INSTANCE.setInstagramConfig(new GalleryConfig.InstagramConfig(getString(R.string.g_instagram_client_id), getString(R.string.g_instagram_client_secret), getString(R.string.g_instagram_redirect_url), null));
        AppSession.getInstance().sourceNames = new JSONArray(Arrays.asList(getResources().getStringArray(R.array.g_photo_sources)));
        // The own-cloud page's "Sign in" launches the app's sign-in within the picker's flow.
        SignInProviders.INSTANCE.getProviders().add(activity -> {
            if (SelectPhotoMainFragment.internalSelectPhotoUpdater != null)
                SelectPhotoMainFragment.internalSelectPhotoUpdater.LaunchLoginViewWithinFlowEvent(activity, Source.JallaTor);
        });
        // Live help asks the app (email, chat codes, FAQs, the customer's chat info); the help sheet's product info page.
        AppSession.getInstance().liveChatHandler = new LiveChatHandler(this);
        com.zalrolix.fp.commonbusiness.livechat.HelpUtils.productInfoPreviewUrl = getString(R.string.livehelp_product_info_url);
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
