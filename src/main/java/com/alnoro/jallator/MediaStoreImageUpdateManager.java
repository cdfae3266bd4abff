/*
 * Watches the device image store and flags cart items whose local source files have changed. A
 * singleton holds the application context, and startScanThread runs a background scan that
 * compares each local item's file timestamp with its stored one. Mismatches are marked modified,
 * and one local broadcast is sent if any changed. After a scan, a content observer is registered
 * once; its handler messages trigger further scans unless a checkout-related screen is the
 * registered context. Activities get the broadcast through LocalImageUpdateReceiver and react only
 * if they implement LocalImageUpdateListener.
 */
package com.alnoro.jallator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jallator.shippingaddress.view.ShippingAddressActivity;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;
import com.alnoro.jallator.workflow.pages.selectstyle.PTSelectStyleActivity;
import com.alnoro.jallator.workflow.pages.selectstyle.PTUpgradeGlossActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.zalrolix.fplib.upload.imageupload.UploadProgressActivity;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoActivity;

import com.alnoro.jallator.project.CartItem;
import com.alnoro.wrenda.commonlibrary.tools.Logger;

import core.LocalImageContentObserver;

import java.io.File;

import java.util.concurrent.atomic.AtomicInteger;

public final class MediaStoreImageUpdateManager {
    @SuppressLint("StaticFieldLeak")
    public static MediaStoreImageUpdateManager instance = null;

    public ScanTask scanTask = null;
    public Context appContext = null;
    /**
     * False while a scan runs, so update messages that arrive meanwhile are dropped rather than
     * queued.
     */
    public boolean scanReady = false;
    public LocalImageContentObserver contentObserver = null;
    @SuppressLint("HandlerLeak")
    public UpdateHandler updateHandler = new UpdateHandler();

    @SuppressLint("StaticFieldLeak")
    public static Context localImageContext = null;

    public MediaStoreImageUpdateManager() {
        appContext = PurpleRainApp.getLastInstance().getApplicationContext();
    }

    public static MediaStoreImageUpdateManager getInstance() {
        if (instance == null) {
            instance = new MediaStoreImageUpdateManager();
        }
        return instance;
    }

    public static void registerLocalImageUpdateContext(Context context) {
        localImageContext = context;
    }

    class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // local image updated
                case 1:
                    try {
                        if (scanReady) {
                            Logger.i("MediaStoreImageUpdateManager", "LOCAL_IMAGE_UPDATED:startUpdateScan");
                            // Rescans are skipped while the registered context is one of these six
                            // screens. A null context matches none of them, so it does trigger a
                            // scan.
                            if (!(localImageContext instanceof ShoppingCartActivity
                                    || localImageContext instanceof PaymentActivity
                                    || localImageContext instanceof PTSelectStyleActivity
                                    || localImageContext instanceof UploadProgressActivity
                                    || localImageContext instanceof ShippingAddressActivity
                                    || localImageContext instanceof PTUpgradeGlossActivity)) {

                                MediaStoreImageUpdateManager.getInstance().startScanThread();
                            }

                            if (localImageContext instanceof SelectPhotoActivity) {
                                // nothing to do for the photo picker
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    public void startScanThread() {
        // Cleared before the thread starts so that further update messages are ignored until the
        // scan sets it back.
        scanReady = false;
        scanTask = new ScanTask();
        Thread t = new Thread(scanTask);
        t.start();
    }

    public final class ScanTask implements Runnable {
        @Override
        public void run() {
            try {
                // The task works through the static singleton, and if that is null both the scan
                // and the observer registration are skipped.
                if (instance != null) {
                    scanAndNotifyUpdates(instance);
                }

                scanReady = true;
                MediaStoreImageUpdateManager current = instance;
                if (current != null) {
                    current.startLocalImageObserver();
                }
            } catch (Exception e) {
                // Reset on failure too, because otherwise later image changes would never start
                // another scan.
                scanReady = true;
                Logger.error(e.toString());
            }
        }
    }

    public static void scanAndNotifyUpdates(MediaStoreImageUpdateManager manager) {
        Logger.debug(" scanStoreImageUpdate ", " start ");
        // An AtomicInteger lets the lambda increment the counter, since locals captured by a
        // lambda must be effectively final.
        AtomicInteger needRefresh = new AtomicInteger();
        Cart.getInstance().getProducts()
                .stream()
                .filter(item -> !item.fromCloud && item.getSourcePath() != null && item.getSourcePath().startsWith("/"))
                .filter(item -> new File(item.getSourcePath()).lastModified() != item.fileModified)
                .forEach(item -> {
                    item.setState(CartItem.STATE_MODIFIED);
                    needRefresh.incrementAndGet();
                });

        // notify updates
        if (needRefresh.get() > 0) {
            Intent intent = new Intent();
            intent.setAction("action.getlocalimage.update");
            LocalBroadcastManager.getInstance(manager.appContext).sendBroadcast(intent);
        }
        manager.scanReady = true;
    }

    public static class LocalImageUpdateReceiver extends BroadcastReceiver {
        public final Activity activity;

        public LocalImageUpdateReceiver(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with any other action are ignored.
            if ("action.getlocalimage.update".equals(intent.getAction())) {
                if (activity instanceof LocalImageUpdateListener) {
                    ((LocalImageUpdateListener) activity).onLocalImageUpdated();
                }
            }
        }
    }

    public interface LocalImageUpdateListener {
        void onLocalImageUpdated();
    }

    private void startLocalImageObserver() {
        Logger.i("MediaStoreImageUpdateManager", "startLocalImageObserver");
        // This guard means repeated scans register only one observer, which also watches
        // descendant URIs.
        if (contentObserver == null) {
            contentObserver = new LocalImageContentObserver(updateHandler);
            appContext.getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
        }
    }
}
