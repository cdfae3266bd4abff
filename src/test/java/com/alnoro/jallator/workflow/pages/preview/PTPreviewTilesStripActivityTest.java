/*
 * Opens the tiles preview on a gallery project holding two photos on template gallery_1 and checks
 * the gallery view shown in place of the strip. openWall resets the picker, project and cart, adds
 * the photos through HomeBaseFragment's static listener as the picker would, and builds the tiles.
 * It then starts the preview with no extras, so the activity must read the current project from
 * CartManager. One test expects three places in one row, one offering a photo that opens the
 * picker. The other expects GalleryLayoutManager's scrollY to follow a scroll and move the
 * children by the same amount.
 */
package com.alnoro.jallator.workflow.pages.preview;

import static com.alnoro.jallator.workflow.pages.home.NewProjectFlowTest.next;
import static com.alnoro.jallator.workflow.pages.home.NewProjectFlowTest.views;
import static com.alnoro.jallator.workflow.pages.home.NewProjectFlowTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.project.tile.PTProject;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoActivity;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cart.CartManager;

/** A gallery wall in the preview: its places laid out, the empty one offering a photo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class PTPreviewTilesStripActivityTest {

    @Test
    public void aGalleryWallShowsItsPlacesAndAnEmptyOneAddsAPhoto() {
        PTPreviewTilesStripActivity preview = openWall();
        RecyclerView gallery = preview.findViewById(R.id.preview_gallery);
        waitFor(() -> gallery.getChildCount() == 3);
        // In gallery mode the strip is hidden and the gallery list is used instead.
        assertEquals(View.GONE, preview.findViewById(R.id.preview_strip).getVisibility());
        // The count is of tiles from photos, two, not of places, three.
        assertEquals("2 tiles", ((TextView) preview.findViewById(R.id.preview_summary)).getText().toString());
        // the places keep the wall's proportions: the three are side by side, left to right
        assertEquals(0, gallery.getChildAt(0).getTop() - gallery.getChildAt(2).getTop());
        // Exactly one place, the empty one, carries the add label.
        List<View> add = views(preview, v -> v instanceof TextView && "+ Add photo".contentEquals(((TextView) v).getText()));
        assertEquals(1, add.size());
        add.get(0).performClick();
        next(preview, SelectPhotoActivity.class);
    }

    @Test
    @Config(qualifiers = "w800dp-h300dp")
    public void afterAScrollTheWallsPlacesStandWhereTheScrollPutThem() {
        PTPreviewTilesStripActivity preview = openWall();
        RecyclerView gallery = preview.findViewById(R.id.preview_gallery);
        waitFor(() -> gallery.getChildCount() == 3);
        GalleryLayoutManager layout = (GalleryLayoutManager) gallery.getLayoutManager();
        int top = gallery.getChildAt(0).getTop();
        gallery.scrollBy(0, 40);
        assertEquals(40, layout.scrollY);
        // Children move up by exactly the scrolled amount, so layout positions are offset by
        // scrollY.
        assertEquals(top - 40, gallery.getChildAt(0).getTop());
    }

    private static PTPreviewTilesStripActivity openWall() {
        SelectPhotoPicker.resetIsShown();
        CartManager.getInstance().removeCurrentProject();
        Cart.getInstance().reset();
        PTProject project = CartManager.getInstance().getCurrentProject();
        project.projectType = "gallery";
        project.setTemplateId("gallery_1");
        for (String id : new String[]{"a", "b"}) {
            Photo photo = new Photo();
            photo.id = id;
            photo.path = "/sdcard/" + id + ".jpg";
            photo.from = Source.Local;
            HomeBaseFragment.selectPhotoListener.onPhotoSelected(null, photo, null, null);
        }
        // Tiles are built before the preview starts, since the activity is given only the current
        // project.
        project.buildTiles();

        return Robolectric.buildActivity(PTPreviewTilesStripActivity.class).setup().get();
    }
}
