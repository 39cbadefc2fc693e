/*
 * Stateless helpers around java.util.Calendar; each one reads the clock and the default time zone
 * afresh. Day comparisons go to the app's DateUtil. The time-text helpers build on parseTime,
 * which pulls an hour and minute out of free text and applies them to today.
 */
package com.taltedex.calendarsimple.weather.util;

import android.content.Context;

import com.taltedex.calendarsimple.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Date helpers of the weather and reminder screens. */
public class DateUtils {

    /**
     * Indexed by DAY_OF_WEEK minus one, since Calendar numbers the days from Sunday as 1 to
     * Saturday as 7.
     */
    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})");

    /** Whole days from one date to another (positive when to is later). */
    public static int daysBetween(Calendar from, Calendar to) {
        return DateUtil.daysBetween(from, to);
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        return DateUtil.isSameDay(a, b);
    }

    public static boolean isSameMonth(Calendar a, Calendar b) {
        // The year is checked first, so June of two different years is not the same month.
        return isSameYear(a, b) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    public static boolean isSameYear(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR);
    }

    /** Today. */
    public static Calendar getBaseDate() {
        return Calendar.getInstance();
    }

    /** This time tomorrow. */
    public static Calendar getNextDay() {
        Calendar c = Calendar.getInstance();
        // The current time of day is kept; only the date moves.
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    /** How far a day is from today: "今天", "明天", "后天", "N天后" or "N天前". */
    public static String formatDate(Context context, Calendar calendar) {
        // For example, 5 days ahead gives "5天后", and 3 days back gives "3天前" once the sign is
        // flipped.
        int days = daysBetween(Calendar.getInstance(), calendar);
        if (days == 0) {
            return "今天";
        } else if (days == 1) {
            return "明天";
        } else if (days == 2) {
            return "后天";
        } else if (days > 0) {
            return days + "天后";
        }
        return -days + "天前";
    }

    /** Today's date, e.g. "12月15日". */
    public static String getDateText() {
        return new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date());
    }

    /** Today's weekday, e.g. "星期二". */
    public static String getWeekText() {
        return WEEKS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** Whole minutes from one time (ms) to another. */
    public static long getMinutesBetween(long from, long to) {
        // Long division truncates toward zero: 119999 ms gives 1, and -90000 gives -1.
        return (to - from) / 60000L;
    }

    /** A time in milliseconds as "HH:mm". */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** The "HH:mm" in a time text such as "6:05" or "2024-06-01 06:05"; the text itself when it has none. */
    public static String formatTime(String time) {
        Calendar c = parseTime(time);
        // For example, "6:05" gives "06:05"; text with no match comes back unchanged, null
        // included.
        return c == null ? time : new SimpleDateFormat("HH:mm", Locale.CHINA).format(c.getTime());
    }

    /** Today at the time of day in a text such as "06:05"; null when the text has none. */
    public static Calendar parseTime(String time) {
        if (time == null) {
            return null;
        }
        Matcher m = TIME.matcher(time);
        Calendar c = null;
        // The last match wins, so "06:05-18:30" yields 18:30; each match gets a fresh Calendar of
        // today with seconds and milliseconds cleared.
        while (m.find()) {
            c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(1)));
            c.set(Calendar.MINUTE, Integer.parseInt(m.group(2)));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return c;
    }

    /** Whether it is now past the given sunrise time of today; before 18:00 when it is unknown. */
    public static boolean isDaytime(Calendar sunrise) {
        Calendar now = Calendar.getInstance();
        if (sunrise == null) {
            // Without a sunrise, the hours 6 through 17 count as day.
            int hour = now.get(Calendar.HOUR_OF_DAY);
            return hour >= 6 && hour < 18;
        }
        // Only sunrise is compared, so any time from sunrise to midnight counts as day.
        return !now.before(sunrise);
    }
}
