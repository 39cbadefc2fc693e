/*
 * Turns a by-day string into Calendar weekday numbers, one part at a time, keeping the first-seen
 * order.
 */
package com.taltedex.calendarsimple.schedule.expand;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reads a by-day list such as "MON:WED:FRI" (",", ";" and spaces also separate; a leading
 * ordinal such as "2MON" or "-1FRI" is skipped) into Calendar.DAY_OF_WEEK numbers, 1 = Sunday ...
 * 7 = Saturday, in the order given. Null or empty gives an empty list.
 */
public class WeekdayParser {

    private static final String[] CODES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    public static List<Integer> parseWeekdays(String byDay) {
        List<Integer> days = new ArrayList<Integer>();
        if (byDay == null) {
            return days;
        }
        for (String part : byDay.split("[:,; ]+")) {
            // Removing non-letters drops ordinals, so "2MON" and "-1FRI" become "MON" and "FRI".
            String code = part.replaceAll("[^A-Za-z]", "").toUpperCase();
            // Parts with fewer than two letters are ignored.
            if (code.length() < 2) {
                continue;
            }
            // Only the first two letters are compared, so "MO", "MON" and "MONDAY" all match
            // Monday.
            code = code.substring(0, 2);
            for (int i = 0; i < CODES.length; i++) {
                if (CODES[i].equals(code)) {
                    int day = Calendar.SUNDAY + i;
                    // Duplicates are dropped and each weekday keeps its first position.
                    if (!days.contains(day)) {
                        days.add(day);
                    }
                }
            }
        }
        return days;
    }
}
