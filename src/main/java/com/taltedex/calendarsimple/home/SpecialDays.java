/*
 * Gathers per-day data for MonthView's grid: a month's schedule marks from ScheduleAlarmHelper,
 * and one CategoryManager string for each grid day.
 */
package com.taltedex.calendarsimple.home;

import android.content.Context;

import com.taltedex.calendarsimple.schedule2.ScheduleAlarmHelper;
import com.taltedex.calendarsimple.category.CategoryManager;

import java.util.Calendar;

/**
 * The marks of the grid's days: days with schedules or birthdays, and the holiday/workday tag.
 */
class SpecialDays {

    /**
     * @return indexed by day of month, true where the month of calendar has a schedule or birthday
     */
    static boolean[] marksOfMonth(Context context, Calendar calendar) {
        // The copy is moved to the 1st, which leaves the caller's calendar unchanged and always
        // hands getMarkedDays the start of a month.
        Calendar month = (Calendar) calendar.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        boolean[] marks = ScheduleAlarmHelper.getMarkedDays(context, month, 0L);
        // getMarkedDays sets slot 0, which is no day.
        marks[0] = false;
        return marks;
    }

    /**
     * @return the holiday ("休") or workday ("班") tag of count days from start, null where none
     */
    static String[] tags(Context context, Calendar start, int count) {
        // One manager serves all count lookups.
        CategoryManager categoryManager = new CategoryManager();
        String[] tags = new String[count];
        Calendar day = (Calendar) start.clone();
        for (int i = 0; i < count; i++) {
            String category = categoryManager.getCategory(context, day);
            // Empty strings become null, so callers only need to test for null.
            tags[i] = category == null || category.length() == 0 ? null : category;
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return tags;
    }
}
