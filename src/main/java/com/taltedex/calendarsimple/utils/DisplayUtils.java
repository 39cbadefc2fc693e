/*
 * Gives the month view's sizes. Screen width and height come straight from the display metrics,
 * not StatusBarUtils' cache. The row heights come from StatusBarUtils' 50dp rows.
 */
package com.taltedex.calendarsimple.utils;

import android.content.Context;

import com.taltedex.calendarsimple.util.StatusBarUtils;

/** Sizes of the month view: screen, status bar, day cells and the week row. */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtils.getStatusBarHeight(context);
    }

    /** A day cell's width: a seventh of the screen. */
    public static int getCellSize(Context context) {
        // Integer division drops the remainder. A 1080px screen gives 154px cells, with 2px left
        // over.
        return getScreenWidth(context) / 7;
    }

    /** One week row of the month view (a sixth of the month height). */
    public static int getWeekViewHeight(Context context) {
        // This returns exactly one 50dp row, because getMonthHeight is six rounded rows.
        return StatusBarUtils.getMonthHeight(context) / 6;
    }

    /** The week date row follows the scroll until the month has scrolled away but its last row. */
    public static int getWeekDateScrollLimit(Context context) {
        // At density 2.625 this is 786 − 131 = 655px.
        return StatusBarUtils.getMonthHeight(context) - getWeekViewHeight(context);
    }
}
