/*
 * Drives UploadProgressActivity over tasks that failed because the BackendServer refused them. The
 * upload is queued and run to its end with ImageUploadTest's helpers, then the screen is opened
 * and its views are found by their text. waitFor advances the main looper between checks so the
 * screen can update. The tests then use the retry menu item or a row's Delete action and check the
 * task, the stored files and the static upload queue.
 */
package com.zalrolix.fplib.upload.imageupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalrolix.easytiles.ww.R;
import com.zalrolix.taskmanager.TaskManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.UploadApi;
import dd.DownloadTaskManager;
import dd.UploadPhoto;
import nj.TaskInfo;

@RunWith(RobolectricTestRunner.class)
public class UploadProgressActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.startForApp();
        TaskManagerTest.resetTaskManager();
        DownloadTaskManager.uploadPhotos.clear();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void refusedUploadShowsFailedAndRetryAllUploadsIt() throws Exception {
        UploadApi.setRefusing(server, true);
        // Queued while the server refuses, so the task ends FAILED before the screen opens.
        UploadPhoto photo = ImageUploadTest.queuePhoto("p1", new byte[]{7, 7, 7});
        ImageUploadTest.awaitFinished(photo.taskId);
        UploadProgressActivity activity = Robolectric.buildActivity(UploadProgressActivity.class).setup().get();

        // The failed state is found by scanning the whole window for the text, not by view id.
        waitFor(() -> findText(activity.getWindow().getDecorView(), "Upload failed") != null);
        Menu menu = ((Toolbar) activity.findViewById(R.id.home_subtitle)).getMenu();
        // Waits for the toolbar's action_next item to become visible before using it.
        waitFor(() -> menu.findItem(R.id.action_next).isVisible());

        // The server accepts again before the retry, so the same task can now succeed.
        UploadApi.setRefusing(server, false);
        menu.performIdentifierAction(R.id.action_next, 0);

        waitFor(activity::isFinishing);
        assertEquals(TaskInfo.SUCCEEDED, ImageUploadTest.awaitFinished(photo.taskId).getState());
        // Exactly one file is stored after the retry.
        assertEquals(1, UploadApi.folder(server).toFile().list().length);
    }

    @Test
    public void deletingTheOnlyFailedPhotoClosesTheScreen() throws Exception {
        UploadApi.setRefusing(server, true);
        UploadPhoto photo = ImageUploadTest.queuePhoto("p2", new byte[]{1});
        ImageUploadTest.awaitFinished(photo.taskId);
        ActivityController<UploadProgressActivity> controller = Robolectric.buildActivity(UploadProgressActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();

        // Waits until the Delete text both exists and is shown, not just present in the hierarchy.
        waitFor(() -> findText(root, "Delete") != null && findText(root, "Delete").isShown());
        findText(root, "Delete").performClick();

        // Deleting removes the photo from the static queue, and with no photo left the screen
        // closes.
        assertFalse(DownloadTaskManager.uploadPhotos.contains(photo));
        assertTrue(controller.get().isFinishing());
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; contentEquals
     * compares characters, so styled text matches too. Returns null when no view matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the main thread run (the task list arrives from the database threads) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The same 20 s limit as awaitFinished.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
            // idleFor moves the main looper's clock forward 20 ms, so delayed posts fall due as
            // well as pending ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
