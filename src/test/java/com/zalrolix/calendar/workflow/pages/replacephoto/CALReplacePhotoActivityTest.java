/*
 * Tests the replace-photo screen, which is opened on a page index and slot and binds itself as the
 * process-wide picker updater. Choosing a photo ends the screen. It returns the photo, the slot
 * and the album name, and unbinds the updater. The cover page gets its own selection rule. A start
 * without a page index finishes at once.
 */
package com.zalrolix.calendar.workflow.pages.replacephoto;

import static com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivityTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalrolix.calendar.mode.PhotoSlot;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALArrangePageActivityTest;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CALReplacePhotoActivityTest {

    /** A screen left open keeps the process-wide picker bound to it. */
    @After
    public void unbind() {
        // Clearing here keeps a bound screen from leaking into the next test's picker calls.
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
    }

    @Test
    public void picksTheNewPhotoOfTheChosenSlotAndHandsItBack() {
        // Page 2 is the first month. The extras name its photo1 slot.
        CALArrangePageActivityTest.designed(3);
        Intent intent = new Intent().putExtra("page_index", 2).putExtra("selectedphotoname", "photo1").putExtra("layoutmode", "normal");
        CALReplacePhotoActivity replace = Robolectric.buildActivity(CALReplacePhotoActivity.class, intent).setup().get();
        // The single-choice, no-duplicate picker mode gets the singular title.
        assertEquals("Select a photo", SelectPhotoMainFragment.internalSelectPhotoUpdater.getSelectPhotoTitle(SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE_NODUPLICATE, 1));
        // The first preview entry is the path given to the first picked photo in the shared
        // helper.
        assertEquals("/sdcard/p0.jpg", replace.getPreviewList().get(0));
        // The page's photo is drawn at full opacity while choosing.
        assertEquals(1f, replace.pageViewFragment.pageView.getM_gesture_imageView().getAlpha(), 0f);

        Photo chosen = photo("new");
        assertEquals(SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT,
                SelectPhotoMainFragment.internalSelectPhotoUpdater.internalPhotoWillSelect("album", chosen, new CustomParams(true)));
        // Delivering the photo must finish the screen at once, with RESULT_OK.
        SelectPhotoMainFragment.internalSelectPhotoUpdater.internalPhotoSelected(null, "album", chosen, null, new WDFaceResult(), false);

        assertTrue(replace.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(replace).getResultCode());
        Intent result = shadowOf(replace).getResultIntent();
        assertEquals("new", ((Photo) result.getSerializableExtra("photo")).id);
        // The slot sent back is the one named by the selectedphotoname extra.
        assertEquals("photo1", ((PhotoSlot) result.getSerializableExtra("photoslot")).slotName);
        assertEquals("album", result.getStringExtra("albumName"));
        // The screen unbinds the static updater as it finishes, so no later picker call reaches
        // it.
        assertEquals(null, SelectPhotoMainFragment.internalSelectPhotoUpdater);
    }

    @Test
    public void aCoverTakesTheCoverRule() {
        CALArrangePageActivityTest.designed(1);
        CALReplacePhotoActivity replace = Robolectric.buildActivity(CALReplacePhotoActivity.class, new Intent().putExtra("page_index", 0)).setup().get();
        // For page index 0, the cover, the screen answers COVER_CAN_SELECT, not the plain
        // CAN_SELECT.
        assertEquals(SelectPhotoPicker.PhotoWillSelectReturnType.COVER_CAN_SELECT, replace.internalPhotoWillSelect("", photo("x"), new CustomParams(true)));
        // Without a page_index extra the screen has no page to edit, so it finishes during setup.
        assertTrue(Robolectric.buildActivity(CALReplacePhotoActivity.class, new Intent()).setup().get().isFinishing());
    }
}
