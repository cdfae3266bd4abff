/*
 * Checks ReviewPhotoActivity against a local backend holding an order placed through PlacedOrders.
 * The activity is opened with that order_id and an album_id made from it. The server's first
 * answer leads to a waiting dialog with an empty adapter. The test then advances the main looper
 * clock a second at a time, at most 50 times, until photos arrive. It expects two photos under the
 * order's /files/ path, the dialog gone, and a grid click that opens the full-screen browser at
 * the clicked position with the photo paths as its list.
 */
package com.alnoro.jallator.workflow.pages.reviewphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alnoro.jallator.workflow.pages.account.PlacedOrders;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.FullScreenPhotoBrowserActivity;
import com.zalrolix.fplib.workflow.selectphoto.common.GridView.TwoWayGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ReviewPhotoActivityTest {

    /**
     * Polls at most 300 times, sleeping 20 ms of real time and then draining the main looper,
     * about 6 s in all. It returns silently on timeout, so callers must assert afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsTheOrdersPrintedPhotosOnceTheServerHasMadeThem() throws Exception {
        // The server is closed when the block ends, even after a failed assertion.
        try (BackendServer server = BackendServer.startForApp()) {
            String orderId = PlacedOrders.place(server, "ann@example.com", 3, 800, 600);
            Intent intent = new Intent().putExtra("order_id", orderId).putExtra("album_id", "order-" + orderId);
            ReviewPhotoActivity activity = Robolectric.buildActivity(ReviewPhotoActivity.class, intent).setup().get();

            // the first answer asks the app to come back: its title and message show meanwhile
            await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog alert = ShadowDialog.getLatestDialog();
            assertEquals("Your printed photos will show in a moment.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            assertEquals(0, activity.photoAdapter.getCount());

            // Advancing the clock by one second lets a delayed retry fire; each round then gives
            // the background answer time to reach the adapter.
            for (int i = 0; i < 50 && activity.photoAdapter.getCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                await(() -> activity.photoAdapter.getCount() > 0);
            }
            assertEquals(2, activity.photoAdapter.getCount());
            // Thumbnails are served by this server under the order's folder, the first named with
            // a 0- prefix.
            assertTrue(activity.photoAdapter.getItem(0).thumbPath.startsWith(server.baseUrl() + "/files/" + orderId + "/0-"));
            assertTrue(activity.photoAdapter.getItem(1).path.endsWith("1-photo1.png"));
            assertFalse(alert.isShowing());

            TwoWayGridView grid = activity.findViewById(R.id.grid);
            assertEquals(2, grid.getAdapter().getCount());
            // Position 1 and id 1 pick the second photo; the browser opens at that position.
            grid.performItemClick(null, 1, 1);
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(FullScreenPhotoBrowserActivity.class.getName(), browser.getComponent().getClassName());
            assertEquals(1, browser.getIntExtra("CurrentPosition", -1));
            assertEquals(activity.photoAdapter.getItem(1).path, browser.getStringArrayListExtra("ImageUrlList").get(1));
        }
    }
}
