/*
 * Passes date and age questions on to DateFormatter, and builds the today and countdown texts as
 * spannables whose number is drawn in the highlight color.
 */
package com.taltedex.calendarsimple.anniversary.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.reminder.util.DateFormatter;

/**
 * The memorial day's texts: its date, the how-many-th anniversary it is and the countdown to it.
 * Months are 0-based, year 0 means no year.
 */
public class MemorialTextFormatter {

    private static final int HIGHLIGHT = Color.parseColor("#D9483B");

    public static String formatDate(Context context, int year, int month, int day, boolean isLunar) {
        return DateFormatter.formatDate(context, year, month, day, isLunar);
    }

    /** The anniversary reached on its day this year (the one of today when it is today). */
    public static int getAge(Context context, int year, int month, int day, boolean isLunar) {
        return DateFormatter.getAge(context, year, month, day, isLunar);
    }

    /** The anniversary reached on its next day from today. */
    public static int getAnniversary(Context context, int year, int month, int day, boolean isLunar) {
        return DateFormatter.getUpcomingAge(context, year, month, day, isLunar);
    }

    /** "今天是N周年纪念日", or "今天是纪念日" when there is no whole year yet or no year. */
    public static SpannableStringBuilder buildTodayText(Context context, int age) {
        // An age of zero or below uses the plain text, which has no number to highlight.
        if (age <= 0) {
            return new SpannableStringBuilder(context.getString(R.string.memorial_today));
        }
        // The age is colored where it first appears in the formatted text.
        return highlight(context.getString(R.string.memorial_today_age, age), String.valueOf(age), false);
    }

    /** "距离N周年还有M天", or "距离纪念日还有M天". */
    public static SpannableStringBuilder buildCountdownText(Context context, int anniversary, int days) {
        // Two format strings: with no anniversary number only the days are filled in; otherwise
        // the anniversary comes first, then the days.
        String text = anniversary <= 0 ? context.getString(R.string.memorial_countdown, days)
                : context.getString(R.string.memorial_countdown_age, anniversary, days);
        // The days come last in both texts, so the search starts from the end: in "距离3周年还有3天" this
        // colors the second 3, not the anniversary's 3.
        return highlight(text, String.valueOf(days), true);
    }

    private static SpannableStringBuilder highlight(String text, String part, boolean last) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int start = last ? text.lastIndexOf(part) : text.indexOf(part);
        // If the number is not found in the text, start is -1 and the text is returned with no
        // color.
        if (start >= 0) {
            builder.setSpan(new ForegroundColorSpan(HIGHLIGHT), start, start + part.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
