/*
 * Checks the screen that lists photos the backend flags, and the PornPhotoManager.identify task
 * behind it, against a BackendServer started for each test. The tests upload solid-colour PNGs
 * through the app's upload endpoint and queue identify calls. They then either read the finished
 * task back from the task database or open PornIdentifyActivity and inspect its RecyclerView rows
 * and the result it finishes with. PornPhotoManager keeps its flagged and size-warning lists in
 * static fields, so setUp empties them before each test. The size-warning test fills its list
 * directly instead of uploading.
 */
package com.zalrolix.fp.commonbusiness.pornidentify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.AppContext;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.taskmanager.TaskManagerTest;
import com.zalrolix.taskmanager.impl.model.TaskSpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import backend.BackendServer;
import nj.TaskInfo;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import oj.TaskManager;

@RunWith(RobolectricTestRunner.class)
public class PornIdentifyActivityTest {
    /**
     * Solid RGB fills for the uploaded test images; the first test expects only the SKIN image to
     * come back flagged.
     */
    private static final int SKIN = 0xE0AC8A, SKY = 0x4A90D9;
    private BackendServer server;
    /**
     * Counter behind the guids that upload hands out; JUnit makes a new instance per test, so each
     * test's first upload is photo-1.
     */
    private int uploaded;

    @Before
    public void setUp() throws Exception {
        // Reset before the server starts so that task() does not read back tasks left by an
        // earlier test.
        TaskManagerTest.resetTaskManager();
        server = BackendServer.startForApp();
        PornPhotoManager.pornIdentifyPhotoList.clear();
        PornPhotoManager.sizeWarningPhotos.clear();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Checks done first, then between checks sleeps 10 ms and runs the main looper's pending work,
     * so results posted from background threads reach the views. After about 2000 checks, roughly
     * 20 s, it throws.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 2000) throw new AssertionError("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A photo of one colour, uploaded as the checkout uploads it; returns its guid. */
    private String upload(int rgb) throws Exception {
        // A 16×16 image of the one colour, encoded to PNG in memory.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // the app's photo guids need not be UUIDs
        String guid = "photo-" + (++uploaded);
        // A multipart form with the guid as photoID and the PNG as file, posted to the
        // app.upload_image method; the response status is not checked.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("photoID", guid)
                .addFormDataPart("file", "p.png", RequestBody.create(png.toByteArray(), MediaType.get("image/png"))).build();
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "/api?method=app.upload_image").post(body).build()).execute().close();
        return guid;
    }

    /**
     * Reads the task whose id is the photo guid, running the DAO call on the TaskManager's task
     * executor and blocking on it. Any state at or above SUCCEEDED ends the wait, and the second
     * test relies on FAILED ending it too. Gives up after 2000 reads 10 ms apart.
     */
    private static TaskSpec task(String id) throws Exception {
        TaskManager tm = TaskManager.getInstance(AppContext.getApplication());
        for (int i = 0; i < 2000; i++) {
            TaskSpec spec = CompletableFuture.supplyAsync(() -> tm.getDatabase().taskSpecDao().getTaskSpec(id), tm.getExecutors().taskExecutor()).get();
            if (spec != null && spec.getState() >= TaskInfo.SUCCEEDED) return spec;
            Thread.sleep(10);
        }
        throw new AssertionError("task did not finish");
    }

    /**
     * RecyclerView creates its children only in a layout pass, so the list is measured and laid
     * out at a fixed 1080×1920 before they are read; rows past that height are not returned.
     */
    private static List<View> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.listView_porn);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /**
     * Throws if the row has no view with that id or if that view is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void flaggedPhotoIsListedAndTheCheckedOnesHandedBack() throws Exception {
        // upload numbers guids in call order, so skin is photo-1 and sky is photo-2.
        String skin = upload(SKIN), sky = upload(SKY);
        PornPhotoManager.identify(AppContext.getApplication(), new CategoryPageId(skin, "file:///skin.png"));
        PornPhotoManager.identify(AppContext.getApplication(), new CategoryPageId(sky, "file:///sky.png"));
        // The test waits until the list has an adapter before reading rows.
        PornIdentifyActivity activity = Robolectric.buildActivity(PornIdentifyActivity.class).setup().get();
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.listView_porn)).getAdapter() != null);

        // Two rows, the header and one photo row: the sky photo is not listed.
        List<View> rows = rows(activity);
        assertEquals(2, rows.size());
        assertEquals("May show nudity", text(rows.get(0), R.id.textView));
        assertEquals("Take out of the order", text(rows.get(1), R.id.tv_hint));
        assertFalse(activity.loadingDialog.isShowing());
        assertEquals(activity.getString(R.string.title_activity_porn_identify), ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.home_subtitle)).getTitle().toString());

        ((CheckBox) rows.get(1).findViewById(R.id.checkBox)).setChecked(true);
        // Checking the photo row's box and then saving finishes with RESULT_OK and that photo's
        // guid in selected_guids.
        activity.findViewById(R.id.btn_save).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(List.of(skin), shadow.getResultIntent().getStringArrayListExtra("selected_guids"));
        // The sky photo still reached the server's app.identify_photo method.
        assertTrue(server.received.stream().anyMatch(r -> "app.identify_photo".equals(r.method) && sky.equals(r.params.get("guid"))));
    }

    @Test
    public void identifyTaskKeepsTheAnswerAndFailsForAPhotoTheServerLacks() throws Exception {
        String skin = upload(SKIN);
        // A null local path is enough for the task itself.
        PornPhotoManager.identify(AppContext.getApplication(), new CategoryPageId(skin, null));
        // The task id is the photo guid.
        TaskSpec done = task(skin);
        assertEquals(TaskInfo.SUCCEEDED, done.getState());
        // The task output carries the guid under guiID and the server's JSON reply, as text, under
        // result.
        assertEquals(skin, done.getOutput().getString("guiID"));
        assertTrue(done.getOutput().getString("result").contains("\"porn\":true"));

        // A random id that was never uploaded, so the server has no image for it.
        String missing = UUID.randomUUID().toString();
        PornPhotoManager.identify(AppContext.getApplication(), new CategoryPageId(missing, null));
        assertEquals(TaskInfo.FAILED, task(missing).getState());
    }

    @Test
    public void sizeWarningRowAndEmptyAndBack() throws Exception {
        // The size-warning list is filled directly, with no upload or task involved.
        PornPhotoManager.sizeWarningPhotos.add(new CategoryPageId("big", "file:///big.png"));
        PornIdentifyActivity activity = Robolectric.buildActivity(PornIdentifyActivity.class).setup().get();
        List<View> rows = rows(activity);
        assertEquals(2, rows.size());
        // A header row, then the photo row, whose checkbox starts checked.
        assertEquals("Over the size limit", text(rows.get(0), R.id.textView));
        CheckBox size = rows.get(1).findViewById(R.id.checkBox);
        assertTrue(size.isChecked());
        size.setChecked(false);
        activity.findViewById(R.id.btn_save).performClick();
        // Because the default is true, a missing extra would also fail this check.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("size_checked", true));

        PornPhotoManager.sizeWarningPhotos.clear();
        // With both lists empty, the activity finishes during setup with RESULT_OK.
        PornIdentifyActivity empty = Robolectric.buildActivity(PornIdentifyActivity.class).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(empty).getResultCode());

        PornPhotoManager.sizeWarningPhotos.add(new CategoryPageId("big", null));
        ActivityController<PornIdentifyActivity> back = Robolectric.buildActivity(PornIdentifyActivity.class).setup();
        // Back finishes with RESULT_CANCELED rather than with the save result.
        back.get().onBackPressed();
        assertTrue(back.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back.get()).getResultCode());
    }
}
