/*
 * Turns a Calendar.DAY_OF_WEEK into its weekday name from a fixed table.
 */
package com.taltedex.calendarsimple.date;

import android.content.Context;

/** Weekday names. */
public class WeekdayUtil {

    private static final String[] NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** The name of a Calendar.DAY_OF_WEEK (1 = Sunday ... 7 = Saturday), e.g. "星期一". */
    public static String getWeekdayName(Context context, int dayOfWeek) {
        // Adding 7 before the modulo keeps the index in 0 to 6 even for 0: (0 - 1 + 7) % 7 = 6,
        // which is Saturday's name.
        return NAMES[(dayOfWeek - 1 + 7) % 7];
    }
}
