/*
 * Offers the current month and the eleven after it in a number picker dialog, each shown as month
 * name and year, and hands the chosen month to a callback. The default start is the first of next
 * month, so with no current value the picker opens on the second entry.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.NumberPicker;

import com.alnoro.jallator.AppContext;
import com.zalrolix.easytiles.ww.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Consumer;

/** Picks a calendar's first month among the next twelve; the first of next month by default. */
public final class MonthSizeStartDatePicker {
    public static final int MONTHS = 12;

    private MonthSizeStartDatePicker() {
    }

    public static Date generateDefaultStartDate() {
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set on today's date before a month is added, so the result is the first of the
        // following month at the current time of day; from December it rolls into January of the
        // next year.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTime();
    }

    /** The months offered: the current month and the eleven after it. */
    public static Calendar[] months() {
        Calendar[] months = new Calendar[MONTHS];
        for (int i = 0; i < MONTHS; i++) {
            months[i] = Calendar.getInstance();
            months[i].set(Calendar.DAY_OF_MONTH, 1);
            months[i].add(Calendar.MONTH, i);
        }
        return months;
    }

    /** Shows the months with current (or the default) selected; OK hands the chosen one on. */
    public static AlertDialog show(Context context, Calendar current, Consumer<Calendar> onPicked) {
        Calendar[] months = months();
        String[] names = new String[MONTHS];
        Calendar selected = Calendar.getInstance();
        selected.setTime(current != null ? current.getTime() : generateDefaultStartDate());
        int index = 0;
        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", AppContext.getCountry().locale);
        for (int i = 0; i < MONTHS; i++) {
            names[i] = format.format(months[i].getTime());
            // Months are matched by year and month alone; a selection outside these twelve leaves
            // index at 0, the current month.
            if (months[i].get(Calendar.YEAR) == selected.get(Calendar.YEAR) && months[i].get(Calendar.MONTH) == selected.get(Calendar.MONTH)) {
                index = i;
            }
        }
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(MONTHS - 1);
        picker.setDisplayedValues(names);
        picker.setValue(index);
        // Without wrapping, the wheel stops at the first and the last of the twelve months.
        picker.setWrapSelectorWheel(false);
        return new AlertDialog.Builder(context).setTitle(R.string.cal_TXT_START_MONTH).setView(picker)
                .setPositiveButton(android.R.string.ok, (d, w) -> onPicked.accept(months[picker.getValue()]))
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
