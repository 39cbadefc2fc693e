package com.taltedex.calendarsimple.format;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Date and time texts: two-digit numbers and Chinese weekday names. */
public class ChineseFormatter {

    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** A number with at least two digits, e.g. 5 → "05", 12 → "12". */
    public static String twoDigits(int n) {
        // Negative numbers stay as they are, e.g. -5 gives "-5", and 100 gives "100".
        return n >= 0 && n < 10 ? "0" + n : String.valueOf(n);
    }

    /** A month number as text, e.g. 3 → "3". */
    public static String formatMonth(int month) {
        return String.valueOf(month);
    }

    /** A stored day-of-month as text, without leading zeros, e.g. "05" → "5". */
    public static String formatDay(String day) {
        try {
            return String.valueOf(Integer.parseInt(day.trim()));
        } catch (RuntimeException e) {
            // Text that does not parse, and null (trim throws), comes back unchanged, e.g. "ab"
            // gives "ab".
            return day;
        }
    }

    /** The name of a Calendar.DAY_OF_WEEK (1 = Sunday ... 7 = Saturday), e.g. "周一". */
    public static String getWeekdayName(int dayOfWeek) {
        // Same table lookup as WeekdayUtil: 7 gives index 6, and 0 also wraps to 6.
        return WEEKDAYS[(dayOfWeek - 1 + 7) % 7];
    }

    /** A new Chinese-locale format ("yyyy-MM-dd"); callers may apply their own pattern. */
    public static SimpleDateFormat getDateFormat() {
        // A new object on every call, so a caller may change its pattern without affecting other
        // callers.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }
}
