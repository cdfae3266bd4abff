/*
 * Runs the whole new-project path in Robolectric: launcher, project type, photo picker fed by a
 * fake MediaStore, style, layout and tiles preview. Each screen is built from the intent the
 * previous one started. setUp writes three small files to the cache and registers DeviceMedia so
 * the picker's queries reach it. It also grants image-read permission, clears the picker and
 * page-state singletons, and marks privacy as accepted so no consent dialog blocks the launcher.
 * Last, it starts a local backend, which tearDown closes. The static helpers next, views and
 * waitFor are imported by other screen tests.
 */
package com.alnoro.jallator.workflow.pages.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.info.FPABTestHelper;
import com.alnoro.jallator.project.tile.PTProject;
import com.alnoro.jallator.tools.AppPreferences;
import com.alnoro.jallator.workflow.pages.preview.PTPreviewTilesStripActivity;
import com.alnoro.jallator.workflow.pages.selectlayout.FPPTSelectLayoutActivity;
import com.alnoro.jallator.workflow.pages.selectstyle.PTSelectStyleActivity;
import com.alnoro.jallator.workflow.pages.selecttype.PTSelectProjectTypeActivity;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoActivity;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import cart.CartManager;
import lf.PageStateStore;
import lf.SelectedPhotoManager;

/** From the launcher: create, the project type, device photos, style, layout, tiles preview. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class NewProjectFlowTest {

    /**
     * Static so that DeviceMedia, which Robolectric instantiates itself, can build file paths; set
     * in setUp before the provider is registered.
     */
    public static File dir;

    /** The device's photos as MediaStore lists them: three in "Camera". */
    public static class DeviceMedia extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers every query with the same three rows, whatever the uri, selection or sort, and
         * fills only the requested columns, in the requested order. Unknown columns get null. Size
         * and dimensions are equal for all three rows. DATE_TAKEN adds the name's hash so each row
         * differs, and one bucket id, the hash of Camera, puts all three in a single album.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String name : new String[]{"c1.jpg", "c2.jpg", "c3.jpg"}) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        // Points into dir, where setUp wrote the files, so the picked items'
                        // source paths later resolve to that folder.
                        case MediaStore.Images.Media.DATA: row[i] = new File(dir, name).getPath(); break;
                        case MediaStore.Images.Media.DISPLAY_NAME: row[i] = name; break;
                        case MediaStore.Images.Media.MIME_TYPE: row[i] = "image/jpeg"; break;
                        case MediaStore.Images.Media.SIZE: row[i] = 2_000_000L; break;
                        case MediaStore.Images.Media.WIDTH: row[i] = 1200; break;
                        case MediaStore.Images.Media.HEIGHT: row[i] = 900; break;
                        case MediaStore.Images.Media.DATE_TAKEN: row[i] = 1_600_000_000_000L + name.hashCode(); break;
                        case MediaStore.Images.Media.DATE_MODIFIED: row[i] = 1_600_000_000L; break;
                        case MediaStore.Images.Media.BUCKET_ID: row[i] = String.valueOf("Camera".hashCode()); break;
                        case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[i] = "Camera"; break;
                        default: row[i] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * The type and write operations return null or 0; only query serves data.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        dir = new File(app.getCacheDir(), "dcim");
        dir.mkdirs();
        // Creates the three files the provider's rows name, each 16 bytes, so their paths exist on
        // disk.
        for (String name : new String[]{"c1.jpg", "c2.jpg", "c3.jpg"}) Files.write(new File(dir, name).toPath(), new byte[16]);
        // Registers under the authority "media", which MediaStore's content URIs use, so image
        // queries reach DeviceMedia.
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Clears picker and selection state that a previous test in the same process may have left
        // behind.
        SelectPhotoPicker.resetIsShown();
        SelectedPhotoManager.clear();
        PageStateStore.INSTANCE.clear();
        // Without this, the launcher shows the privacy consent dialog on first launch, as
        // StartActivityTest expects.
        AppPreferences.instance().putBoolean(StartActivity.PRIVACY_ACCEPTED, true);
        // Serves the launcher's A/B request; closed in tearDown even when the test fails.
        server = BackendServer.startForApp();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void createSingleTilesWithTwoDevicePhotosLandsOnThePreview() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // the launcher takes this install's A/B assignments from the server
        waitFor(() -> FPABTestHelper.getABTestModel("uv_gloss") != null);
        // Checks that the server's answer was parsed, not only received: the uv_gloss model
        // carries this button text.
        assertEquals("Upgrade to UV gloss", FPABTestHelper.getABTestModel("uv_gloss").getButton_agr());
        // My Projects' Create
        assertTrue(shadowOf(start).clickMenuItem(R.string.TXT_CREATE));
        // Each step builds the next screen from the intent the previous one started, so every
        // click must have started exactly the expected activity.
        PTSelectProjectTypeActivity type = next(start, PTSelectProjectTypeActivity.class);
        RecyclerView types = type.findViewById(R.id.select_multi_recycler_view);
        // Waits until both project-type rows are laid out; the first is single tiles.
        waitFor(() -> types.getChildCount() == 2);
        assertEquals("Single tiles", ((TextView) types.getChildAt(0).findViewById(R.id.tile_title)).getText().toString());
        types.getChildAt(0).performClick();

        SelectPhotoActivity picker = next(type, SelectPhotoActivity.class);
        // Albums load off the main thread, so the Camera album row only appears after polling.
        waitFor(() -> !views(picker, v -> v.getId() == R.id.album_root && "Camera".equals(((TextView) v.findViewById(R.id.tv_album_name)).getText().toString())).isEmpty());
        views(picker, v -> v.getId() == R.id.album_root && "Camera".equals(((TextView) v.findViewById(R.id.tv_album_name)).getText().toString())).get(0).performClick();
        // Opening the album shows one visible preview per provider row, hence three.
        waitFor(() -> views(picker, v -> v.getId() == R.id.iv_preview && v.isShown()).size() == 3);
        // Grid cells are the direct children of a RecyclerView driven by a BaseQuickAdapter that
        // contain a preview image; restricting to shown views skips offscreen or hidden copies.
        List<View> cells = views(picker, v -> v.getParent() instanceof RecyclerView && ((RecyclerView) v.getParent()).getAdapter() instanceof com.chad.library.adapter.base.BaseQuickAdapter
                && v.findViewById(R.id.iv_preview) != null && v.isShown());
        // Picks the first and third photos, which the cart then holds as two items.
        cells.get(0).performClick();
        cells.get(2).performClick();
        waitFor(() -> Cart.getInstance().getItemCount() == 2);
        assertEquals("2 photos selected", picker.getTitle().toString());
        picker.findViewById(R.id.btn_select_next).performClick();

        PTSelectStyleActivity style = next(picker, PTSelectStyleActivity.class);
        ViewGroup styles = style.findViewById(R.id.select_style_list);
        waitFor(() -> styles.getChildCount() > 0);
        styles.getChildAt(0).performClick();

        FPPTSelectLayoutActivity layout = next(style, FPPTSelectLayoutActivity.class);
        ViewGroup layouts = layout.findViewById(R.id.select_layout_list);
        // Four layouts are offered; choosing index 2 is expected to set template_3.
        assertEquals(4, layouts.getChildCount());
        layouts.getChildAt(2).performClick();

        PTPreviewTilesStripActivity preview = next(layout, PTPreviewTilesStripActivity.class);
        PTProject project = CartManager.getInstance().getCurrentProject();
        assertEquals("normal", project.projectType);
        assertEquals("pt_8x8", project.styleCode);
        assertEquals("template_3", project.getTemplateId());
        assertEquals(2, project.items.size());
        assertEquals(2, Cart.getInstance().getItemCount());
        for (int i = 0; i < 2; i++) {
            // Identity, not equality: the cart and the project share the same CartItem objects.
            assertTrue(Cart.getInstance().getItems().get(i) == project.items.get(i).cartItem);
            assertEquals(dir, new File(project.items.get(i).cartItem.getSourcePath()).getParentFile());
        }
        // The second photo lands to the right of the first on row 0.
        assertEquals(new android.graphics.Point(1, 0), project.items.get(1).position);
        assertEquals("2 tiles", ((TextView) preview.findViewById(R.id.preview_summary)).getText().toString());
        assertEquals(2, ((ViewGroup) preview.findViewById(R.id.preview_wall)).getChildCount());
    }

    /**
     * Reads the intent the source activity last started and fails unless it targets the expected
     * class. It then builds and sets up that activity from the same intent, so extras reach it,
     * and drains the main looper so work posted during setup has run. Each call consumes one
     * started intent from the shadow.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Walks the window's view tree depth first from the decor view, root included, so the list
     * keeps tree order and index 0 is the first match.
     */
    public static List<View> views(Activity activity, java.util.function.Predicate<View> filter) {
        List<View> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), filter, out);
        return out;
    }

    private static void collect(View view, java.util.function.Predicate<View> filter, List<View> out) {
        if (filter.test(view)) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), filter, out);
        }
    }

    /**
     * Each round advances the main looper's clock by 50 ms, then tests the condition, then sleeps
     * 10 ms of real time so background threads can progress. It fails with an AssertionError after
     * 20 s of wall time. Because the looper is idled before each check, even an already true
     * condition costs one 50 ms step.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
