/*
 * Tests the screen that lists a calendar's holidays and the user's own events, fed by a local
 * backend server. open creates a project on a host activity, sets its start to January of the
 * given year and its holidays, and launches the screen for result from a fragment. It then builds
 * the screen from the captured intent. Tests wait for the holiday groups to load, toggle or add
 * entries, and read the saved project back from BookManager to see what was persisted.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize;

import static com.alnoro.jallator.workflow.pages.home.NewProjectFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.calendar.workflow.pages.home.CALHomeFragmentTest;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import e1.SharedState;
import lb.HolidayData;
import product.CalendarProductConfig;

@RunWith(RobolectricTestRunner.class)
public class CALMyCalendarActivityTest {

    @Before
    public void reset() {
        BookManager.getInstance().reset();
        SelectPhotoPicker.resetIsShown();
    }

    /**
     * Leaves the project's holidays null so the screen loads them from the server.
     */
    static CALMyCalendarActivity open(int year) {
        return open(year, null);
    }

    static CALMyCalendarActivity open(int year, HolidayData holidays) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CALCalendarProject project = CALHomeFragmentTest.pick(host, CalendarProductConfig.getDefaultSkus(), 1);
        project.setStartDate(new CALStartDate(year, 0));
        project.holidays = holidays;
        Fragment fragment = new Fragment();
        // The fragment is added with commitNow so it is attached before start uses it to launch.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        CALMyCalendarActivity.start(fragment, project.startDate);
        // Robolectric records the for-result launch on the host, and its intent carries the start
        // date to the new screen.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CALMyCalendarActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheServersHolidaysOfTheCalendarsMonthsAndKeepsTheChoice() throws Exception {
        try (BackendServer server = BackendServer.startForApp()) {
            CALMyCalendarActivity screen = open(2030);
            // Both the adapter and the slot data must be present, since they come from separate
            // requests.
            waitFor(() -> screen.mAdapter != null && screen.calendarData.holidaySlotJson != null);
            // the holidays and the slot are asked for at once; either may arrive first
            BackendServer.Request request = server.received.stream()
                    .filter(r -> "calendar.get_holidays".equals(r.param("method"))).findFirst().get();
            // The requested range spans exactly the twelve months from January, 2030-01-01 to
            // 2030-12-31.
            assertEquals("2030-01-01", request.param("start_date"));
            assertEquals("2030-12-31", request.param("end_date"));
            // the user's own events first, then the server's lists
            assertEquals(3, screen.mAdapter.getGroupCount());
            assertEquals(HolidayData.DEFAULT_GROUP_NAME, ((HolidayData.HolidayGroup) screen.mAdapter.getGroup(0)).title);
            assertEquals("US Holidays", ((HolidayData.HolidayGroup) screen.mAdapter.getGroup(1)).title);
            // the next New Year falls outside the twelve months
            assertEquals(4, screen.mAdapter.getChildrenCount(1));
            assertEquals("Observances", ((HolidayData.HolidayGroup) screen.mAdapter.getGroup(2)).title);
            assertTrue(screen.mBinding.monthTitle.binding.titleView.getText().toString().startsWith("January 2030"));
            // The expected top of the pending slot rect is 0.6 × 1.294 × 1080 ≈ 838.5, allowed to
            // be off by 0.5.
            assertEquals(0.6f * 1.294f * 1080f, SharedState.pendingSlotParams.rect.top, 0.5f);

            CheckBox observances = screen.mBinding.expandableList.getChildAt(2).findViewById(R.id.check_box);
            // Unchecking a group saves at once: the reloaded project has the group and its first
            // item unchecked.
            observances.setChecked(false);
            CALCalendarProject saved = BookManager.getInstance().loadBook(screen.calendarData.uuid);
            HolidayData.HolidayGroup group = saved.holidays.getGroups().get(2);
            assertEquals("Observances", group.title);
            assertTrue(!group.checked && !saved.holidays.groupItems.get(group).get(0).checked);
        }
    }

    @Test
    public void aCalendarMadeOnTheSizeScreenShowsItsMonthsHolidaysAndTakesAnEvent() throws Exception {
        try (BackendServer server = BackendServer.startForApp()) {
            CALCalendarSizeActivity size = Robolectric.buildActivity(CALCalendarSizeActivity.class).setup().get();
            // next creates the project with the size screen's default start, so the months checked
            // depend on the current date.
            size.onOptionsItemSelected(new RoboMenuItem(R.id.navigate_next));
            CALStartDate start = BookManager.getInstance().project.startDate;
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            Fragment fragment = new Fragment();
            host.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
            CALMyCalendarActivity.start(fragment, start);
            CALMyCalendarActivity screen = Robolectric.buildActivity(CALMyCalendarActivity.class,
                    shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
            waitFor(() -> screen.mAdapter != null && screen.mBinding.expandableList.getChildCount() == 3);
            assertEquals(HolidayData.DEFAULT_GROUP_NAME, ((HolidayData.HolidayGroup) screen.mAdapter.getGroup(0)).title);
            // twelve months from the start hold each day of the list once, New Year's in the year it falls
            assertEquals(4, screen.mAdapter.getChildrenCount(1));
            // New Year's Day falls in the start year only for a January start, otherwise in the
            // next year; e.g. a start of month 5 in 2030 expects 2031-01-01.
            int newYear = start.month == 0 ? start.year : start.year + 1;
            assertTrue(screen.holidays.groupItems.get(screen.mAdapter.getGroup(1)).stream()
                    .anyMatch(h -> h.title.equals("New Year's Day") && h.date.equals(newYear + "-01-01")));

            ((CheckBox) screen.mBinding.expandableList.getChildAt(2).findViewById(R.id.check_box)).setChecked(false);
            // My Events opens with its add row; Observances stays unchecked
            screen.mBinding.expandableList.getChildAt(0).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Expanding My Events does not recheck the group that was just unchecked.
            assertTrue(!((HolidayData.HolidayGroup) screen.mAdapter.getGroup(2)).checked);
            // Row 1 is now the add row inside My Events; tapping it opens the event dialog, which
            // is confirmed with its defaults.
            screen.mBinding.expandableList.getChildAt(1).performClick();
            ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            CALCalendarProject saved = BookManager.getInstance().loadBook(screen.calendarData.uuid);
            assertEquals(1, saved.holidays.getItems().size());
            // The default event date is the first of the start month, with the zero-based month
            // shifted by one; e.g. year 2030 month 0 gives 2030-01-01.
            assertEquals(String.format("%d-%02d-01", start.year, start.month + 1), saved.holidays.getItems().get(0).date);
            assertTrue(!saved.holidays.getGroups().get(2).checked);
        }
    }

    @Test
    public void anEventAddedAfterTheHolidaysFillAnEmptyListIsShownWithTheHolidaysOpen() throws Exception {
        try (BackendServer server = BackendServer.startForApp()) {
            // the saved holidays have no groups yet, so the list starts empty
            CALMyCalendarActivity screen = open(2030, new HolidayData());
            ExpandableListView list = screen.mBinding.expandableList;
            // The three groups appear once the server reply arrives.
            waitFor(() -> list.getChildCount() == 3);
            // open My Events, then US Holidays below its add row
            list.getChildAt(0).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // With My Events open, its add row sits at 1 and US Holidays at 2.
            list.getChildAt(2).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            list.getChildAt(1).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The dialog's custom view holds the form, whose first child is the title field.
            ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
            ((EditText) form.getChildAt(0)).setText("Dentist");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();

            // The new event takes row 1 under My Events, and US Holidays stays expanded with its
            // first holiday at row 4.
            assertEquals("Dentist", ((TextView) list.getChildAt(1).findViewById(R.id.title_text)).getText().toString());
            assertEquals("New Year's Day", ((TextView) list.getChildAt(4).findViewById(R.id.title_text)).getText().toString());
        }
    }
}
