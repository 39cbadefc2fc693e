/*
 * Static helpers that turn a stored year, 0-based month and day into display text, ages and
 * midnight timestamps. The age helpers share todayInCalendar, which reads today in the birthday's
 * own calendar, solar or lunar. The text builders color one number in the given text with a single
 * highlight color. Lunar dates go through LunarConverter to a solar date before a timestamp is
 * made.
 */
package com.taltedex.calendarsimple.reminder.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.lunar.LunarConverter;
import com.taltedex.calendarsimple.reminder.model.Birthday;
import com.taltedex.calendarsimple.weather.entities.LunarDate;

import java.util.Calendar;
import java.util.List;

/**
 * Texts and numbers of a birthday's date: the date in words, the age, the countdown. Months are
 * 0-based, year 0 means no year.
 */
public class DateFormatter {

    private static final int HIGHLIGHT = Color.parseColor("#D9483B");

    /**
     * "1990年5月3日" for a solar date, "1990年 三月初八" for a lunar one; without the year when it
     * is 0.
     */
    public static String formatDate(Context context, int year, int month, int day, boolean isLunar) {
        String text;
        if (isLunar) {
            // Adds 1 because stored months are 0-based and the month text takes a 1-based month.
            text = LunarDate.monthToText(month + 1, false) + LunarDate.getLunarDayName(day);
            // A year of 0 or below leaves the year out.
            if (year > 0) {
                text = context.getString(R.string.birthday_year_format, year) + " " + text;
            }
        } else {
            text = context.getString(R.string.birthday_month_day_format, month + 1, day);
            if (year > 0) {
                text = context.getString(R.string.birthday_year_format, year) + text;
            }
        }
        return text;
    }

    /**
     * Today's year in the birthday's calendar, and whether its day of this year is already past
     * (today itself is not).
     */
    private static int[] todayInCalendar(int month, int day, boolean isLunar) {
        Calendar today = Calendar.getInstance();
        int year;
        int todayMonth;
        int todayDay;
        if (isLunar) {
            LunarDate lunar = new LunarDate(today);
            year = lunar.getLunarYear();
            todayMonth = lunar.getLunarMonth();
            todayDay = lunar.getLunarDay();
        } else {
            year = today.get(Calendar.YEAR);
            todayMonth = today.get(Calendar.MONTH);
            todayDay = today.get(Calendar.DAY_OF_MONTH);
        }
        // Today itself does not count as past. For example, a solar birthday on month 4 day 3 with
        // today on month 5 day 1 gives 5 > 4, so passed is 1.
        boolean passed = todayMonth > month || (todayMonth == month && todayDay > day);
        // Index 0 holds today's year, and index 1 holds 1 when the day is past, else 0.
        return new int[]{year, passed ? 1 : 0};
    }

    /**
     * The age reached on the birthday's day this year, i.e. the age today when it is the day;
     * 0 without a year.
     */
    public static int getAge(Context context, int year, int month, int day, boolean isLunar) {
        if (year <= 0) {
            return 0;
        }
        // Whether the day is past does not matter here, so a birth year of 1990 gives 34
        // throughout 2024. Math.max gives 0 for a birth year later than the current one.
        return Math.max(0, todayInCalendar(month, day, isLunar)[0] - year);
    }

    /** The age reached on the next birthday from today (today included); 0 without a year. */
    public static int getUpcomingAge(Context context, int year, int month, int day, boolean isLunar) {
        if (year <= 0) {
            return 0;
        }
        int[] today = todayInCalendar(month, day, isLunar);
        // Adds one once the day is past: with a birth year of 1990, in 2024 the result is 34
        // before the day and 35 after it.
        return Math.max(0, today[0] + today[1] - year);
    }

    /** "今天是N岁生日", or "今天生日" when the age is not known. */
    public static SpannableStringBuilder buildTodayText(Context context, int age) {
        // An unknown or zero age gives the plain text, with no number and no highlight.
        if (age <= 0) {
            return new SpannableStringBuilder(context.getString(R.string.birthday_today));
        }
        return highlight(context.getString(R.string.birthday_today_age, age), String.valueOf(age));
    }

    /** "距离N岁生日还有M天", or "距离生日还有M天" when the age is not known. */
    public static SpannableStringBuilder buildCountdownText(Context context, int age, int days) {
        String text;
        if (age <= 0) {
            text = context.getString(R.string.birthday_countdown, days);
        } else {
            text = context.getString(R.string.birthday_countdown_age, age, days);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        String number = String.valueOf(days);
        // lastIndexOf finds the day count, which comes after the age in the text. With age 5 and 5
        // days, both print as "5", and the last one is the days.
        int start = text.lastIndexOf(number);
        // When the number is not found in the text, no span is added.
        if (start >= 0) {
            builder.setSpan(new ForegroundColorSpan(HIGHLIGHT), start, start + number.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private static SpannableStringBuilder highlight(String text, String part) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Only the first occurrence of the part is colored.
        int start = text.indexOf(part);
        if (start >= 0) {
            builder.setSpan(new ForegroundColorSpan(HIGHLIGHT), start, start + part.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /** Whether the birthday has any reminder set. */
    public static boolean isAlarmAvailable(Birthday birthday) {
        List<?> alarms = birthday.getAlarms();
        // A null list counts as no reminders.
        return alarms != null && !alarms.isEmpty();
    }

    /** Midnight of a solar date; a year of 0 stands for this year. */
    public static long getSolarTimeInMillis(Context context, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // set leaves the current milliseconds in place, so the next line clears them. The Calendar
        // is lenient, so for example day 29 of month 1 in a non-leap year becomes March 1.
        calendar.set(year > 0 ? year : calendar.get(Calendar.YEAR), month, day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Midnight of the solar day of a lunar date; a year of 0 stands for this lunar year. */
    public static long getLunarTimeInMillis(Context context, int year, int month, int day) {
        // A year of 0 or below is replaced by today's lunar year.
        if (year <= 0) {
            year = new LunarDate(Calendar.getInstance()).getLunarYear();
        }
        int[] solar = LunarConverter.lunarToSolar(year, month + 1, day);
        // lunarToSolar takes a 1-based month, and its result's month is used as 1-based, hence the
        // + 1 and - 1 around the call.
        return getSolarTimeInMillis(context, solar[0], solar[1] - 1, solar[2]);
    }
}
