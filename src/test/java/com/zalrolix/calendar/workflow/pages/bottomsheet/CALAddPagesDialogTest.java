/*
 * Tests the bottom sheet that adds calendar pages from newly picked photos. setUp resets the book
 * manager and the picker's shown flag, creates a project on a host activity, closes the picker
 * that creation opened and drains its start intent. open shows the sheet with fixed limits,
 * presses next and checks that the photo picker starts. The tests then drive the picker through
 * its static updater and read the project back from BookManager.
 */
package com.zalrolix.calendar.workflow.pages.bottomsheet;

import static com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivityTest.photo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.workflow.pages.home.CALHomeFragmentTest;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoActivity;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import product.CalendarProductConfig;

@RunWith(RobolectricTestRunner.class)
public class CALAddPagesDialogTest {
    FragmentActivity activity;
    CALCalendarProject project;

    @Before
    public void setUp() {
        // Both singletons keep state between tests, so they are reset before each one.
        BookManager.getInstance().reset();
        SelectPhotoPicker.resetIsShown();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        project = CALHomeFragmentTest.pick(activity, CalendarProductConfig.getDefaultSkus(), 2);
        // Dismissing the picker opened during setup and draining its intent keeps that start from
        // being the one open later asserts on.
        SelectPhotoMainFragment.internalSelectPhotoUpdater.dismissed(activity);
        shadowOf(activity).getNextStartedActivity();
    }

    /**
     * quantity, mode and pageIndex come from the caller, while the maximum quantity stays 5 and
     * the last page index 12 in every test.
     */
    CALAddPagesDialog open(int quantity, int mode, int pageIndex) {
        CALAddPagesDialog dialog = new CALAddPagesDialog();
        Bundle args = new Bundle();
        args.putInt("key_max_quantity", 5);
        args.putInt("key_quantity", quantity);
        args.putInt("key_max_page_index", 12);
        args.putInt("key_page_index", pageIndex);
        args.putInt("key_mode", mode);
        args.putString("key_title", "Add pages");
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "add");
        shadowOf(Looper.getMainLooper()).idle();
        // Next is pressed only after idling, once the dialog's views exist.
        dialog.nextView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SelectPhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        return dialog;
    }

    @Test
    public void addsAPageForEachPickedPhotoWhereTheSheetSays() {
        CALAddPagesDialog dialog = open(2, 2, 3);
        assertEquals(android.view.View.VISIBLE, dialog.indexPicker.getVisibility());
        SelectPhotoMainFragment.InternalSelectPhotoUpdater picker = SelectPhotoMainFragment.internalSelectPhotoUpdater;
        // p0 is already in the project, so the picker refuses it with a dialog.
        assertEquals(SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG, picker.internalPhotoWillSelect("", photo("p0"), new CustomParams(true)));
        for (String id : new String[]{"n1", "n2"}) {
            // Each of the two new photos is accepted and then reported as selected, filling the
            // quantity of 2.
            assertEquals(SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT, picker.internalPhotoWillSelect("", photo(id), new CustomParams(true)));
            picker.internalPhotoSelected(null, "/sdcard/" + id + ".jpg", photo(id), null, null, false);
        }
        // A third new photo goes past the requested quantity and is refused.
        assertEquals(SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG, picker.internalPhotoWillSelect("", photo("n3"), new CustomParams(true)));
        // Dismissing the picker is what applies the selection and saves the project.
        picker.dismissed(activity);

        // Reads the saved project back by uuid, so the checks cover what was stored and not only
        // the in-memory copy.
        CALCalendarProject saved = BookManager.getInstance().loadBook(project.uuid);
        assertEquals(18, saved.pages.size());
        // after page 3: the pages at 5 and 6, the months after them move on
        assertEquals("n1", saved.pages.get(5).photos.get(0).photoId);
        assertEquals("n2", saved.pages.get(6).photos.get(0).photoId);
        assertEquals(3, saved.pages.get(7).month);
        // The rear cover stays last, at index 17 of the 18 pages.
        assertEquals(CALPage.PageType.CoverRear, saved.pages.get(17).pageType);
        assertEquals(4, saved.getPhotos().size());
    }

    @Test
    public void aPhotoTakenOffTheCalendarCanBePickedAgain() {
        open(1, 1, 1);
        // Resetting the shown flag lets the picker open a second time in the same test.
        SelectPhotoPicker.resetIsShown();
        // Taking p1 off the project frees it, so the next sheet lists one existing path and lets
        // p1 be picked again.
        project.removePhoto(project.findPhoto("p1"));
        CALAddPagesDialog dialog = open(1, 1, 1);
        assertEquals(1, dialog.existingPhotoPaths.size());
        assertEquals(SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT,
                SelectPhotoMainFragment.internalSelectPhotoUpdater.internalPhotoWillSelect("", photo("p1"), new CustomParams(true)));
    }
}
