/*
 * Round-trip tests for PTItem. One item with two photos, one caption and cart data is written to
 * project JSON, to a Parcel and through copy, and each result is compared field by field. Further
 * tests read JSON in older edit forms with missing fields, and check that a gallery project forces
 * the add placeholder.
 */
package com.alnoro.jallator.project.tile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Parcel;

import com.alnoro.jallator.project.CartItem;
import com.alnoro.jallator.project.tile.PTProject;
import com.alnoro.jallator.workflow.pages.edit.PhotoEditHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cart.CartManager;

@RunWith(RobolectricTestRunner.class)
public class PTItemTest {

    /**
     * Adds the item to the project, because the JSON round trip goes through the project's toJson.
     * The first photo has every edit field set; the second has none, so its imageMeta stays null.
     */
    private static PTItem item(PTProject project) {
        PTItem item = new PTItem();
        item.skuId = "pt_12x12";
        item.quantity = 3;
        item.type = "black";
        item.setPosition(new Point(2, 1));
        PTPhoto edited = new PTPhoto();
        edited.slot = "s1";
        edited.photoId = "p1";
        edited.imageMeta = new PhotoEditHelper.ImageMeta();
        edited.imageMeta.offsetX = 0.25f;
        edited.imageMeta.zoom = 1.5f;
        edited.imageMeta.rotation = 90;
        edited.imageMeta.flipped = true;
        edited.imageMeta.filterEffect = 1;
        PTPhoto plain = new PTPhoto();
        plain.slot = "s2";
        plain.photoId = "p2";
        item.photos.add(edited);
        item.photos.add(plain);
        PTCaption caption = new PTCaption(item);
        // The ¤ sign shows that the two paths differ: JSON drops it, while the Parcel keeps it.
        caption.setText("Hello ¤tiles");
        caption.setFont("serif");
        caption.setSlotX(0.3f);
        item.addCaption(caption);
        item.cartItem = new CartItem();
        item.cartItem.typesByStyle.put("pt_12x12", "black");
        project.items.add(item);
        return item;
    }

    /**
     * Checks every field the item was built with. A null imageMeta on the second photo shows that
     * an absent edit is not filled with defaults on these paths.
     */
    private static void assertSame(PTItem item) {
        assertEquals("pt_12x12", item.skuId);
        assertEquals(3, item.quantity);
        assertEquals("black", item.type);
        assertEquals(new Point(2, 1), item.position);
        assertEquals(2, item.photos.size());
        PhotoEditHelper.ImageMeta meta = item.photos.get(0).imageMeta;
        assertEquals("p1", item.photos.get(0).photoId);
        assertEquals(0.25f, meta.offsetX, 0);
        assertEquals(1.5f, meta.zoom, 0);
        assertEquals(90f, meta.rotation, 0);
        assertTrue(meta.flipped);
        assertEquals(1, meta.filterEffect);
        assertEquals("s2", item.photos.get(1).slot);
        assertNull(item.photos.get(1).imageMeta);
        assertEquals(1, item.captions.size());
        assertEquals("serif", item.captions.get(0).getFont());
        assertEquals(0.3f, item.captions.get(0).getSlotX(), 1e-6);
        assertEquals("black", item.cartItem.typesByStyle.get("pt_12x12"));
    }

    @Test
    public void itemSurvivesJsonAndParcel() throws Exception {
        PTProject project = new PTProject();
        PTItem item = item(project);

        // The JSON goes through toString and is parsed again, so only what the text holds reaches
        // the new item.
        PTItem fromJson = new PTProject(new JSONObject(project.toJson().toString())).items.get(0);
        assertSame(fromJson);
        // the currency sign is stripped when a caption is read back
        assertEquals("Hello tiles", fromJson.captions.get(0).getText(false));

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinds the parcel; reading without this would start after the written data.
        parcel.setDataPosition(0);
        PTItem fromParcel = PTItem.CREATOR.createFromParcel(parcel);
        assertSame(fromParcel);
        assertEquals("Hello ¤tiles", fromParcel.captions.get(0).getText(false));

        // copy must keep every field as well.
        assertSame(item.copy());
    }

    @Test
    public void readsOlderEditFormsAndMissingValues() throws Exception {
        // These are older forms of grayed: an array holding an object named gray, and a plain
        // false.
        JSONObject json = new JSONObject().put("skuId", "pt_8x8").put("photos", new JSONArray()
                .put(new JSONObject().put("photo_id", "a").put("edit", new JSONObject()
                        .put("grayed", new JSONArray().put("x").put(new JSONObject().put("name", "gray")))))
                .put(new JSONObject().put("photo_id", "b").put("edit", new JSONObject().put("grayed", false))));
        PTItem item = new PTItem(json, null);
        // The gray entry maps to filter effect 1, and an unset zoom defaults to 1; grayed false
        // gives 0.
        assertEquals(1, item.photos.get(0).imageMeta.filterEffect);
        assertEquals(1f, item.photos.get(0).imageMeta.zoom, 0);
        assertEquals(0, item.photos.get(1).imageMeta.filterEffect);
        assertEquals(PTItem.NO_POSITION, item.position);
        assertEquals("", item.type);
        // pt_8x8 gives 8.0, and the upper-case PT_12X12 still resolves, giving 12.5 rather than
        // 12.
        assertEquals(8.0, item.getTileSize(), 0);
        item.skuId = "PT_12X12";
        assertEquals(12.5, item.getTileSize(), 0);
    }

    @Test
    public void galleryProjectForcesTheAddPlaceholder() {
        PTProject gallery = new PTProject();
        gallery.projectType = "gallery";
        // currentProject is shared, so the finally block clears it even when an assert fails.
        CartManager.getInstance().currentProject = gallery;
        try {
            PTItem item = new PTItem();
            item.setShowAddPlaceholder(false);
            // In a gallery project, asking to hide the placeholder still sets the force flag.
            assertTrue(item.forceShowFakeAddPlaceholder);
            gallery.projectType = "normal";
            item.setShowAddPlaceholder(true);
            // With a normal project the flag ends false, even after asking to show the
            // placeholder.
            assertEquals(false, item.forceShowFakeAddPlaceholder);
        } finally {
            CartManager.getInstance().currentProject = null;
        }
    }
}
