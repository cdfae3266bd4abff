/*
 * Robolectric tests of the project-type screen and of selectProjectType. typeScreen drives the app
 * from StartActivity to the type screen and waits until the type list has the expected number of
 * rows; title reads the caption of one row. The first two tests pick a row and follow the next
 * screens: the multi type goes straight to photo selection, and the gallery-wall type shows a
 * layout list first. The last test calls selectProjectType directly to check that a new type
 * replaces the cart and deletes its stored project directory, while the same type keeps the cart.
 */
package com.alnoro.jallator.workflow.pages.selecttype;

import static com.alnoro.jallator.workflow.pages.home.NewProjectFlowTest.next;
import static com.alnoro.jallator.workflow.pages.home.NewProjectFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.info.FPABTestHelper;
import com.alnoro.jallator.tools.AppPreferences;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.selectlayout.FPPTSelectLayoutActivity;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import cart.CartManager;
import cart.CartStorage;

/**
 * A fixed 400x800dp screen gives the list a known size, so the count of laid-out rows that the
 * tests wait for stays the same from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class PTSelectProjectTypeActivityTest {

    @Before
    public void consented() {
        // Privacy consent and the picker's shown flag persist in shared state, so both are set
        // before each test to keep the flow from StartActivity the same every time.
        AppPreferences.instance().putBoolean("privacy_accepted", true);
        com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker.resetIsShown();
    }

    private PTSelectProjectTypeActivity typeScreen(int rows) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.startCreateProject();
        PTSelectProjectTypeActivity type = next(start, PTSelectProjectTypeActivity.class);
        RecyclerView list = type.findViewById(R.id.select_multi_recycler_view);
        // Rows are bound after the screen opens, so the test polls until the child count equals
        // the expected number: two normally, three when gallery-wall experiment B is saved.
        waitFor(() -> list.getChildCount() == rows);
        return type;
    }

    private static String title(PTSelectProjectTypeActivity type, int row) {
        RecyclerView list = type.findViewById(R.id.select_multi_recycler_view);
        // getChildAt indexes the views currently laid out, which match list positions only because
        // the short list fits the fixed screen without scrolling.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tile_title)).getText().toString();
    }

    @Test
    public void theMultiTypeGoesToThePhotosAsAMultiProject() {
        // Without the gallery-wall experiment the list has two rows, and index 1 is the multi tile
        // type.
        PTSelectProjectTypeActivity type = typeScreen(2);
        assertEquals("Multi tile", title(type, 1));
        ((RecyclerView) type.findViewById(R.id.select_multi_recycler_view)).getChildAt(1).performClick();
        next(type, SelectPhotoActivity.class);
        assertTrue(CartManager.getInstance().getCurrentProject().isMultiTile());
        // getBoolean defaults to true here, so the assertion fails unless choosing the multi type
        // actually wrote false under enter_multi_workflow.
        assertFalse(AppPreferences.instance().getBoolean("enter_multi_workflow", true));
    }

    @Test
    public void theGalleryWallTypeChoosesItsLayoutBeforeThePhotos() throws Exception {
        // Saving experiment B makes the list three rows long, with gallery wall at index 1.
        FPABTestHelper.saveABTests(new JSONObject().put("221010_gallery_wall", new JSONObject().put("ab_result", "B")));
        PTSelectProjectTypeActivity type = typeScreen(3);
        assertEquals("Gallery wall", title(type, 1));
        ((RecyclerView) type.findViewById(R.id.select_multi_recycler_view)).getChildAt(1).performClick();

        FPPTSelectLayoutActivity layouts = next(type, FPPTSelectLayoutActivity.class);
        ViewGroup list = layouts.findViewById(R.id.select_layout_list);
        // The layout screen lists three layouts with "Trio" first. Picking it is expected to give
        // a "gallery" project limited to 3 photos.
        assertEquals(3, list.getChildCount());
        assertEquals("Trio", ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
        next(layouts, SelectPhotoActivity.class);
        assertEquals("gallery", CartManager.getInstance().getCurrentProject().projectType);
        assertEquals(3, CartManager.getInstance().getCurrentProject().getMaxPhotoCount());
    }

    @Test
    public void aNewTypeDropsTheCartAndItsStoredProjectTheSameTypeKeepsThem() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CartManager.getInstance().removeCurrentProject();
        String oldCart = Cart.getInstance().cartId;
        // A stored-project directory is created under the old cart id, so the test can observe
        // whether it is deleted when the type changes.
        File stored = CartStorage.getInstance().getProjectDir(oldCart, 8);
        assertTrue(stored.mkdirs());

        // Moving to "gallery" from the default project is expected to delete that directory, issue
        // a new cart id and set the project type.
        PTSelectProjectTypeActivity.selectProjectType(host, "gallery");
        assertFalse(stored.exists());
        assertNotEquals(oldCart, Cart.getInstance().cartId);
        assertEquals("gallery", CartManager.getInstance().getCurrentProject().projectType);

        String galleryCart = Cart.getInstance().cartId;
        // Choosing the type that is already current must not replace the cart, so the cart id
        // stays the same.
        PTSelectProjectTypeActivity.selectProjectType(host, "gallery");
        assertEquals(galleryCart, Cart.getInstance().cartId);
    }
}
