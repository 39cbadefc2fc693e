/*
 * Two static helpers. format hands integer conversion to LunarDate. formatTime builds a new
 * China-locale SimpleDateFormat on every call, so callers share no formatter state.
 */
package com.taltedex.calendarsimple.weather.entities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Numbers in Chinese and formatted times. */
public class ChineseNumbers {

    /** 1 → "一", 10 → "十", 12 → "十二", 20 → "二十", 31 → "三十一". */
    public static String format(int n) {
        return LunarDate.toChineseNumber(n);
    }

    /** A time in milliseconds in a SimpleDateFormat pattern, e.g. "MM-dd HH:mm". */
    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
