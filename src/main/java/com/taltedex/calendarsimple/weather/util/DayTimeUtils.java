/*
 * Decides day or night by parsing both times onto today with DateUtils.parseTime and checking the
 * current time against them.
 */
package com.taltedex.calendarsimple.weather.util;

import java.util.Calendar;

/** Day or night from the sunrise and sunset times. */
public class DayTimeUtils {

    /**
     * Whether now lies between sunrise and sunset (texts holding "HH:mm"). When either is
     * missing, 06:00 to 18:00 counts as day.
     */
    public static boolean isDaytime(String sunrise, String sunset) {
        Calendar rise = DateUtils.parseTime(sunrise);
        Calendar set = DateUtils.parseTime(sunset);
        Calendar now = Calendar.getInstance();
        if (rise == null || set == null) {
            int hour = now.get(Calendar.HOUR_OF_DAY);
            return hour >= 6 && hour < 18;
        }
        // The range is half-open: with 06:10 and 18:40, 12:00 is day and exactly 18:40 is night.
        return !now.before(rise) && now.before(set);
    }
}
