/*
 * Counts and compares calendar days. Dates are first turned into Calendars in the default time
 * zone, then reduced to a year, month and day. daysBetween maps each date to a day number and
 * subtracts the two.
 */
package com.taltedex.calendarsimple.util;

import java.util.Calendar;
import java.util.Date;

/** Whole-day date arithmetic; times of day are ignored. */
public class DateUtil {

    /** Days from one date to another: positive when to is later, 0 on the same day. */
    public static int daysBetween(Calendar from, Calendar to) {
        // For example, 23:00 on one day to 01:00 the next gives 1, even though only two hours
        // pass.
        return (int) (dayNumber(to) - dayNumber(from));
    }

    public static int daysBetween(Date from, Date to) {
        return daysBetween(toCalendar(from), toCalendar(to));
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        // Each Calendar's own fields are compared, so two Calendars in different time zones are
        // judged by their local dates.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameDay(Date a, Date b) {
        return isSameDay(toCalendar(a), toCalendar(b));
    }

    public static boolean isToday(Calendar c) {
        return isSameDay(c, Calendar.getInstance());
    }

    private static Calendar toCalendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    /** A running day count of the calendar date, free of daylight-saving shifts. */
    private static long dayNumber(Calendar c) {
        // A fresh UTC calendar is used, and clear() removes any time of day. The result is then
        // exactly UTC midnight of the local date.
        Calendar utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The millis are always an exact multiple of a day, so the division is exact even before
        // 1970. A 23-hour daylight-saving day still counts as 1.
        return utc.getTimeInMillis() / 86400000L;
    }
}
