/*
 * Tests the calendar size screen and its loading variant. It covers listing sizes and prices,
 * picking a start month, creating the project and moving on to the photo picker, and resuming a
 * calendar left during photo selection. Each test resets the shared BookManager and picker flag
 * first. rowType and photo are static helpers that other test classes import.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.NumberPicker;

import com.alnoro.jallator.tools.AppPreferences;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoActivity;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import storage.BookDatabase;

@RunWith(RobolectricTestRunner.class)
public class CALCalendarSizeActivityTest {

    @Before
    public void reset() {
        BookManager.getInstance().reset();
        SelectPhotoPicker.resetIsShown();
    }

    /**
     * Reads a TextView's text by id from an activity.
     */
    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    public static int rowType(String uuid) {
        // Queries the book table for the uuid; try-with-resources closes the cursor even when the
        // read throws.
        try (Cursor c = BookDatabase.getInstance().query("uuid = ?", null, new String[]{uuid})) {
            // Column 4 of the first matching row, or -1 when no row exists, so a removed project
            // yields -1.
            return c.moveToNext() ? c.getInt(4) : -1;
        }
    }

    public static Photo photo(String id) {
        // Builds a local photo whose path follows its id, e.g. p1 becomes /sdcard/p1.jpg, matching
        // the paths tests pass to the picker.
        Photo photo = new Photo();
        photo.id = id;
        photo.path = "/sdcard/" + id + ".jpg";
        photo.from = Source.Local;
        return photo;
    }

    @Test
    public void choosesSizeAndStartMonthThenCreatesTheProjectAndOpensThePicker() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // start only queues an intent on the home activity; the test takes it and builds the size
        // screen from it.
        CALCalendarSizeActivity.start(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        CALCalendarSizeActivity size = Robolectric.buildActivity(CALCalendarSizeActivity.class, intent).setup().get();
        assertEquals("12 months", size.binding.firstSizeOption.binding.numberTextView.getText().toString());
        assertEquals("Free", size.binding.firstSizeOption.getPriceText());
        assertEquals("18 months", size.binding.secondSizeOption.binding.numberTextView.getText().toString());
        // The longer size shows a surcharge: a price that starts with a plus and contains 9.99.
        assertTrue(size.binding.secondSizeOption.getPriceText().startsWith("+") && size.binding.secondSizeOption.getPriceText().contains("9.99"));

        size.binding.secondSizeOption.performClick();
        // the start month: the fourth month offered
        size.binding.startDateItem.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        NumberPicker months = (NumberPicker) shadowOf(dialog).getView();
        months.setValue(3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // chosen is read from the same months array at index 3, so its year and month are what the
        // project must start with.
        Calendar chosen = MonthSizeStartDatePicker.months()[3];
        assertTrue(size.binding.startDateItem.binding.contentText.getText().toString().startsWith("Start date: "));
        // the month picker opens on the month chosen, which the item keeps
        size.binding.startDateItem.performClick();
        assertEquals(3, ((NumberPicker) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView()).getValue());

        // Pressing next creates the project from the chosen size and start date.
        size.onOptionsItemSelected(new RoboMenuItem(R.id.navigate_next));
        CALCalendarProject project = BookManager.getInstance().project;
        assertEquals(18, project.monthCount);
        // An 18-month calendar allows 19 photos, one more than its months, and the project is
        // already stored with 3 in its type column.
        assertEquals(19, project.getMaxPhotoCount());
        assertEquals(chosen.get(Calendar.YEAR), project.startDate.year);
        assertEquals(chosen.get(Calendar.MONTH), project.startDate.month);
        assertEquals(3, rowType(project.uuid));
        assertEquals(SelectPhotoActivity.class.getName(), shadowOf(size).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheProductPageTheDefaultSizeGoesStraightToThePicker() {
        // With this remote flag set, start skips the size screen and goes to the loading activity.
        AppPreferences.instance().putBoolean("remote_calendar_hide_pdp", true);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CALCalendarSizeActivity.start(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CALCalendarSizeLoadingActivity.class.getName(), intent.getComponent().getClassName());
        CALCalendarSizeLoadingActivity loading = Robolectric.buildActivity(CALCalendarSizeLoadingActivity.class, intent).setup().get();
        // The loading activity creates the project while being set up, with the 12-month default.
        CALCalendarProject project = BookManager.getInstance().project;
        assertEquals(12, project.monthCount);
        // The default start is next month, computed the same way from today; a run in December
        // expects month 0, January, since adding one to 11 rolls over.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        assertEquals(next.get(Calendar.MONTH), project.startDate.month);
        assertEquals(SelectPhotoActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCalendarLeftInPhotoSelectionIsOfferedAndBackRemovesAProjectWithoutExtras() {
        CALCalendarSizeActivity first = Robolectric.buildActivity(CALCalendarSizeActivity.class).setup().get();
        first.onOptionsItemSelected(new RoboMenuItem(R.id.navigate_next));
        String uuid = BookManager.getInstance().project.uuid;
        // Selecting a photo attaches it to the new project, which is then dropped from the
        // manager's current slot.
        SelectPhotoMainFragment.internalSelectPhotoUpdater.internalPhotoSelected(null, "/sdcard/a.jpg", photo("a"), null, null, false);
        BookManager.getInstance().discardCurrentBook();
        SelectPhotoPicker.resetIsShown();

        CALCalendarSizeActivity size = Robolectric.buildActivity(CALCalendarSizeActivity.class).setup().get();
        // A fresh size screen finds the stored calendar and offers it in a dialog.
        AlertDialog saved = size.savedCalendarDialog;
        assertTrue(saved.isShowing());
        // The neutral button resumes it: the same uuid comes back with its photo path intact.
        saved.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(uuid, BookManager.getInstance().project.uuid);
        assertEquals("/sdcard/a.jpg", BookManager.getInstance().project.getPhotos().get(0).localPath);

        // Back removes the resumed project both from memory and from the database.
        size.onBackPressed();
        assertNull(BookManager.getInstance().project);
        assertEquals(-1, rowType(uuid));
    }
}
