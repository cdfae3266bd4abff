/*
 * Drives HomeBaseFragment's static photo listener directly, without its screen, against the shared
 * cart and current-project singletons. Before each test, the cart is emptied and the chosen
 * template is cleared, and a new current project is fetched for the listener's picks to land in.
 * The tests check three things: which photos the listener refuses and with what dialog, that a
 * deselect removes a photo from both the project and the cart, and where
 * nextOperationFromSelectPhoto sends a host activity as the number of picks grows.
 */
package com.alnoro.jallator.workflow.pages.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;

import com.alnoro.jallator.AppContext;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.project.CartItem;
import com.alnoro.jallator.project.tile.PTProject;
import com.alnoro.jallator.workflow.pages.preview.PTPreviewTilesStripActivity;
import com.alnoro.jallator.workflow.pages.selectlayout.FPPTSelectLayoutActivity;
import com.alnoro.jallator.workflow.pages.selectlayout.SelectLayoutManager;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoLauncher.SelectPhotoListener;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoLauncher.SelectStatus;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cart.CartManager;

/** The photo-pick rules and the routing after the picker (HomeBaseFragment). */
@RunWith(RobolectricTestRunner.class)
public class HomeBaseFragmentTest {

    /** A picked album, which the tile workflow refuses. */
    static class DeviceAlbum extends Photo {
    }

    private final SelectPhotoListener listener = HomeBaseFragment.selectPhotoListener;
    private PTProject project;

    @Before
    public void newProject() {
        CartManager.getInstance().removeCurrentProject();
        Cart.getInstance().reset();
        // Clears any template a previous test chose, so layout choice starts from nothing.
        SelectLayoutManager.getInstance().setSelectedTemplate(null);
        // Fetched after the removal, so this is the project created for this test, the one the
        // listener's picks are expected to fill.
        project = CartManager.getInstance().getCurrentProject();
    }

    /**
     * Builds a local photo whose path comes from its id (p1 gives /sdcard/DCIM/p1.jpg, read back
     * later) and whose size is a decimal string, which the size check compares.
     */
    private static Photo photo(String id, String size) {
        Photo photo = new Photo();
        photo.id = id;
        photo.from = Source.Local;
        photo.path = "/sdcard/DCIM/" + id + ".jpg";
        photo.size = size;
        return photo;
    }

    /**
     * Selects p1 up to p<count> in order, each of size 1000, passing null for the other three
     * arguments; pick(3) adds p1, p2, p3.
     */
    private void pick(int count) {
        for (int i = 1; i <= count; i++) listener.onPhotoSelected(null, photo("p" + i, "1000"), null, null);
    }

    @Test
    public void albumsPhotosBeyondAFullLayoutAndFilesOver50MbAreRefused() {
        // A DeviceAlbum is refused with plain CANNOT_SELECT, with no dialog, before any project
        // state is set.
        assertEquals(SelectStatus.CANNOT_SELECT, listener.getSelectStatus(new DeviceAlbum()));

        project.projectType = "gallery";
        project.setTemplateId("gallery_1");
        // A gallery project on gallery_1 takes three photos, so a fourth is refused with the
        // normal maximum message.
        pick(3);
        SelectStatus full = listener.getSelectStatus(photo("p4", "1000"));
        assertEquals(SelectStatus.CANNOT_SELECT_DIALOG, full);
        assertEquals(AppContext.getString(R.string.MAXIMUN_PHOTO_NORMAL_MSG), full.dialogMessage);

        // Frees one place first, so the next refusal can only be caused by size, not by the full
        // layout.
        listener.onPhotoDeselected(photo("p3", "1000"));
        // 52428801 is one byte over 50 × 1024 × 1024; 52428800 itself is accepted, so the limit is
        // inclusive.
        SelectStatus big = listener.getSelectStatus(photo("p5", "52428801"));
        assertEquals(SelectStatus.CANNOT_SELECT_DIALOG, big);
        assertEquals(AppContext.getString(R.string.TXT_FILE_TOO_LARGE_TITLE), big.dialogTitle);
        assertEquals(SelectStatus.CAN_SELECT, listener.getSelectStatus(photo("p6", "52428800")));
    }

    @Test
    public void aDeselectedPhotoLeavesProjectAndCartAndAChangedOneIsTakenAsNew() {
        pick(2);
        CartItem first = Cart.getInstance().findItem("p1");
        // Marks p1's cart item as modified, then selects p1 again: the item's state is reset and
        // no second entry is added, so the path count stays at 2.
        first.setState(CartItem.STATE_MODIFIED);
        listener.onPhotoSelected(null, photo("p1", "1000"), null, null);
        assertFalse(first.isModified());
        assertEquals(2, listener.getSelectedPaths().size());

        // A deselect removes p2 from both the project and the cart, leaving p1's path as the only
        // selected one.
        listener.onPhotoDeselected(photo("p2", "1000"));
        assertEquals(1, project.getPhotoCount());
        assertEquals(1, Cart.getInstance().getItemCount());
        assertNull(project.getItem("p2"));
        assertEquals("/sdcard/DCIM/p1.jpg", listener.getSelectedPaths().get(0));
    }

    @Test
    public void morePhotosThanLayoutsGoStraightToThePreviewFewerToTheLayouts() {
        // A bare activity is enough as host; only the intent it is asked to start is read through
        // its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        project.styleCode = "pt_8x8";
        pick(2);
        // With style pt_8x8 and two photos, routing goes to the layout chooser.
        HomeBaseFragment.nextOperationFromSelectPhoto(host);
        assertEquals(FPPTSelectLayoutActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        listener.onPhotoSelected(null, photo("p3", "1000"), null, null);
        listener.onPhotoSelected(null, photo("p4", "1000"), null, null);
        listener.onPhotoSelected(null, photo("p5", "1000"), null, null);
        // With five photos, routing goes straight to the preview with template_3 chosen.
        HomeBaseFragment.nextOperationFromSelectPhoto(host);
        Intent preview = shadowOf(host).getNextStartedActivity();
        assertEquals(PTPreviewTilesStripActivity.class.getName(), preview.getComponent().getClassName());
        // Masking checks that CLEAR_TOP is set, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, preview.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals("template_3", project.getTemplateId());
        // Item 2 at (2,0) and item 4 at (1,1) fit three columns filled row by row: 4 mod 3 = 1, 4
        // / 3 = 1.
        assertEquals(new Point(2, 0), project.items.get(2).position);
        assertEquals(new Point(1, 1), project.items.get(4).position);
        // Each tile item takes the project's styleCode as its skuId.
        assertEquals("pt_8x8", project.items.get(4).skuId);
    }
}
