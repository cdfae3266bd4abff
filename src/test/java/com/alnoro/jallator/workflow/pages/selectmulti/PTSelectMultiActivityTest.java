/*
 * Exercises PTSelectMultiActivity, the page offering a single or a multi choice, under A/B
 * assignments saved locally with FPABTestHelper. selectMulti reaches the page from the launcher
 * through startCreateProject, once the launcher's A/B request has finished. The second test
 * reaches it straight from HomeBaseFragment.goToSelectMulti, with one photo already picked. One
 * test expects the second row to store enter_multi_workflow and open the picker in single mode.
 * The other expects, under the new workflow, the picked photo shown in frame mode on a row, and
 * the first row to lead to the layout chooser with enter_multi_workflow stored as false.
 */
package com.alnoro.jallator.workflow.pages.selectmulti;

import static com.alnoro.jallator.workflow.pages.home.NewProjectFlowTest.next;
import static com.alnoro.jallator.workflow.pages.home.NewProjectFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.info.FPABTestHelper;
import com.alnoro.jallator.tools.AppPreferences;
import com.alnoro.jallator.utilities.networking.NetworkRegistry;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.selectlayout.FPPTSelectLayoutActivity;
import com.alnoro.jallator.workflow.pages.selectsize.CustomPhotoView;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoActivity;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import cart.CartManager;

/** The single-or-multi page, shown while the multi-tile test and the style-less workflow run. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class PTSelectMultiActivityTest {

    @Before
    public void setUp() {
        // Set before any launcher is built, through a literal key rather than StartActivity's
        // constant.
        AppPreferences.instance().putBoolean("privacy_accepted", true);
        SelectPhotoPicker.resetIsShown();
        // loads other tests left waiting on unreachable hosts are dropped (the loader is one per process)
        ImageLoader.getInstance().stop();
    }

    private PTSelectMultiActivity selectMulti(JSONObject tests) {
        // Saved before the launcher starts, so the page reads these assignments.
        FPABTestHelper.saveABTests(tests);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // the launcher starts nothing while a request (its A/B assignments) is under way
        waitFor(() -> !NetworkRegistry.getInstance().isRequestInProgress());
        // Calls the create entry point directly instead of clicking the menu.
        start.startCreateProject();
        PTSelectMultiActivity multi = next(start, PTSelectMultiActivity.class);
        RecyclerView list = multi.findViewById(R.id.select_multi_recycler_view);
        // The page is ready once both rows are laid out.
        waitFor(() -> list.getChildCount() == 2);
        return multi;
    }

    /**
     * Puts every named test in group B: b("x") gives {"x":{"ab_result":"B"}}.
     */
    private static JSONObject b(String... tests) throws Exception {
        JSONObject out = new JSONObject();
        for (String test : tests) out.put(test, new JSONObject().put("ab_result", "B"));
        return out;
    }

    @Test
    public void multiIsStoredAndPicksOnePhoto() throws Exception {
        PTSelectMultiActivity multi = selectMulti(b("remove_select_style", "multi_tile_workflow"));
        ((RecyclerView) multi.findViewById(R.id.select_multi_recycler_view)).getChildAt(1).performClick();
        // Choosing the second row stores the multi flag before the picker opens.
        assertTrue(AppPreferences.instance().getBoolean("enter_multi_workflow", false));
        SelectPhotoActivity picker = next(multi, SelectPhotoActivity.class);
        // The picker is opened with singlemode set, so it takes one photo.
        assertTrue(picker.getIntent().getBooleanExtra("singlemode", false));
    }

    @Test
    public void theNewWorkflowShowsTheFirstPhotoOnTheTilesAndGoesToTheLayouts() throws Exception {
        // A real 40×30 PNG, so the image loader can decode a drawable from the photo's path.
        File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "first.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FPABTestHelper.saveABTests(b("multi_tile_workflow", "new_multi_tile_workflow"));
        // Starts from an empty project and cart, so the one listener call below gives exactly one
        // photo.
        CartManager.getInstance().removeCurrentProject();
        Cart.getInstance().reset();
        Photo photo = new Photo();
        photo.id = "first";
        photo.path = file.getPath();
        photo.from = Source.Local;
        HomeBaseFragment.selectPhotoListener.onPhotoSelected(null, photo, null, null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the page from a bare host without the launcher, so only the intent it starts is
        // read.
        HomeBaseFragment.goToSelectMulti(host);
        PTSelectMultiActivity multi = next(host, PTSelectMultiActivity.class);
        RecyclerView list = multi.findViewById(R.id.select_multi_recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        // both rows ask the one image loader for the same photo at the same size; whichever finishes
        // second is dropped as a reused request, so the photo shows on one row or both
        ViewGroup first = list.getChildAt(0).findViewById(R.id.thumbnail_view_photo);
        ViewGroup second = list.getChildAt(1).findViewById(R.id.thumbnail_view_photo);
        waitFor(() -> first.getChildCount() + second.getChildCount() > 0);
        // Uses whichever row received the photo view.
        CustomPhotoView view = (CustomPhotoView) (first.getChildCount() > 0 ? first : second).getChildAt(0);
        // The picked photo is drawn in frame mode.
        assertEquals(CustomPhotoView.ViewMode.FRAME_MODE, view.mode);
        assertTrue(view.getDrawable() != null);

        list.getChildAt(0).performClick();
        next(multi, FPPTSelectLayoutActivity.class);
        // The default is true, so the assertion proves false was actually stored, not merely left
        // unset.
        assertEquals(false, AppPreferences.instance().getBoolean("enter_multi_workflow", true));
    }
}
