/*
 * Drives MediaStoreImageUpdateManager by hand. A local photo file is placed in the cart, a local
 * receiver counts update broadcasts, and the manager is installed as the shared instance. Its
 * handler is then sent message 1 after the file's modification time moves. The registered screen
 * decides the outcome: with the shopping cart screen there is no broadcast and no mark, while a
 * plain activity gets one broadcast and the cart item is marked modified.
 */
package com.alnoro.jallator;

import static com.alnoro.jallator.workflow.pages.home.NewProjectFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import com.alnoro.jallator.project.CartItem;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import cart.CartManager;

/** A device photo in the cart changed: the cart is rescanned and the screens told, but not on the checkout screens. */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreImageUpdateManagerTest {

    @Test
    public void aChangedCartPhotoIsMarkedAndAnnouncedExceptOnCheckoutScreens() throws Exception {
        CartManager.getInstance().removeCurrentProject();
        // The current project and the cart are both emptied, so the photo added below is the only
        // item found by id p.
        Cart.getInstance().reset();
        Context app = ApplicationProvider.getApplicationContext();
        File file = new File(app.getCacheDir(), "p.jpg");
        Files.write(file.toPath(), new byte[8]);
        Photo photo = new Photo();
        photo.id = "p";
        photo.path = file.getPath();
        photo.from = Source.Local;
        // The home screen's selection listener puts the photo into the cart, where findItem reads
        // it later.
        HomeBaseFragment.selectPhotoListener.onPhotoSelected(null, photo, null, null);
        AtomicInteger updates = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.incrementAndGet();
            }
        }, new IntentFilter("action.getlocalimage.update"));

        MediaStoreImageUpdateManager manager = new MediaStoreImageUpdateManager();
        MediaStoreImageUpdateManager.instance = manager;
        manager.scanReady = true;
        Robolectric.buildActivity(ShoppingCartActivity.class).setup();   // the cart screen in front registers itself
        // Moves the file's modification time 60000 ms forward. setLastModified returns false if it
        // cannot, hence the assert.
        assertTrue(file.setLastModified(file.lastModified() + 60_000));
        manager.updateHandler.sendEmptyMessage(1);
        // Runs the main looper 200 ms ahead, so work queued by message 1 has run before the count
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, updates.get());
        assertFalse(Cart.getInstance().findItem("p").isModified());

        MediaStoreImageUpdateManager.registerLocalImageUpdateContext(Robolectric.buildActivity(Activity.class).setup().get());
        manager.updateHandler.sendEmptyMessage(1);
        // Polls rather than idling once, because the broadcast comes from the scan thread.
        waitFor(() -> updates.get() == 1);
        CartItem item = Cart.getInstance().findItem("p");
        assertTrue(item.isModified());
        waitFor(() -> manager.contentObserver != null);   // the scan thread registers it after its broadcast
    }
}
