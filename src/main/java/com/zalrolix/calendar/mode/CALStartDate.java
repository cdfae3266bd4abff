package com.zalrolix.calendar.mode;

import java.io.Serializable;
import java.util.Calendar;

/** The month a calendar starts with; month is zero-based, as Calendar.MONTH. */
public class CALStartDate implements Serializable {
    public int year;
    public int month;

    public CALStartDate(int year, int month) {
        this.year = year;
        this.month = month;
    }

    /** The first day of the month, at midnight. */
    public Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar;
    }

    public static CALStartDate fromCalendar(Calendar calendar) {
        return new CALStartDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
    }
}
