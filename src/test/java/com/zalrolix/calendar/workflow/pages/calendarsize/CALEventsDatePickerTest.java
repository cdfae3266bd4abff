/*
 * Tests the date picker for calendar events, which offers only the years, months and days the
 * calendar covers and reports the picked day as a yyyy-MM-dd string. Each test builds the view
 * from a start date with a zero-based month, a month count and an optional current date, then
 * reads the year, month and day NumberPickers by id. The locale qualifier decides the column
 * order.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.NumberPicker;

import androidx.test.core.app.ApplicationProvider;

import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.easytiles.ww.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CALEventsDatePickerTest {
    final Context context = ApplicationProvider.getApplicationContext();

    static NumberPicker picker(CALEventsDatePicker view, int id) {
        return view.findViewById(id);
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void offersOnlyTheCalendarsDaysAndReadsBackTheDatePicked() {
        // a three-month calendar from March: March to May, nothing after
        CALEventsDatePicker view = new CALEventsDatePicker(context, new CALStartDate(2030, 2), 3, "2030-04-15");
        assertArrayEquals(new String[]{"2030"}, picker(view, R.id.np_year).getDisplayedValues());
        assertArrayEquals(new String[]{"03", "04", "05"}, picker(view, R.id.np_month).getDisplayedValues());
        assertEquals("2030-04-15", view.getCurrentDate());
        // Days run from 0 to the max value, so a max of 29 means 30 days, the length of April.
        assertEquals(30, picker(view, R.id.np_day).getMaxValue() + 1);

        // Without a date, the picker starts on the first day of the first month.
        CALEventsDatePicker fresh = new CALEventsDatePicker(context, new CALStartDate(2030, 2), 3, null);
        assertArrayEquals(new String[]{"03", "04", "05"}, picker(fresh, R.id.np_month).getDisplayedValues());
        assertEquals("2030-03-01", fresh.getCurrentDate());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aCalendarAcrossNewYearStartsTheSecondYearInJanuaryAndPutsTheDayFirstOutsideTheUs() {
        // Month 10 is November, so twelve months run from November 2030 to October 2031.
        CALEventsDatePicker view = new CALEventsDatePicker(context, new CALStartDate(2030, 10), 12, "2031-02-28");
        assertArrayEquals(new String[]{"2030", "2031"}, picker(view, R.id.np_year).getDisplayedValues());
        // With 2031 selected the months offered are January to October, the part of the calendar
        // that falls in that year.
        assertArrayEquals(new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10"}, picker(view, R.id.np_month).getDisplayedValues());
        assertEquals("2031-02-28", view.getCurrentDate());
        android.widget.LinearLayout columns = view.findViewById(R.id.layout_pickers);
        // Under a German locale the day column comes first and its label reads Day.
        assertEquals(R.id.np_day, columns.getChildAt(0).getId());
        assertEquals("Day", ((android.widget.TextView) view.findViewById(R.id.tv_first_label)).getText().toString());
    }
}
