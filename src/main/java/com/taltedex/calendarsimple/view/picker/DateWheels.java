/*
 * Drives three NumberPickers as one date control. show fills them for a solar day in either mode,
 * and getCalendar turns whatever they show back into a solar day. onValueChange refills the month
 * and day wheels whenever the year or month moves, so the day list always fits the month shown. In
 * solar mode the month wheel's value is the month number 1..12. In lunar mode it is a row index
 * into lunarMonths, filled from the lunar library's list of months for the year shown.
 */
package com.taltedex.calendarsimple.view.picker;

import android.widget.NumberPicker;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;
import com.taltedex.calendarsimple.weather.entities.LunarDate;

import java.util.Calendar;
import java.util.List;

/**
 * The year, month and day wheels of the date pickers, in solar or lunar mode. In lunar mode the
 * month wheel lists the lunar year's months with its leap month in place. Whatever the mode, the
 * picked day is read back as a solar Calendar; switching the mode keeps the day.
 */
class DateWheels implements NumberPicker.OnValueChangeListener {

    /**
     * The solar range of the wheels; in lunar mode the year wheel starts one lower, because a day
     * early in solar 1901 falls in lunar year 1900.
     */
    static final int MIN_YEAR = 1901;
    static final int MAX_YEAR = 2099;

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    /**
     * Both this flag and the wheel contents change only in show, so they always agree.
     */
    private boolean solar = true;
    /** In lunar mode: the lunar month numbers (negative for the leap month) of the wheel's rows. */
    private int[] lunarMonths;

    DateWheels(NumberPicker year, NumberPicker month, NumberPicker day) {
        yearPicker = year;
        monthPicker = month;
        dayPicker = day;
        for (NumberPicker p : new NumberPicker[]{year, month, day}) {
            // Stops the wheels' inner text field from taking focus, so a tap spins a wheel rather
            // than starting text input; every wheel reports changes to this object.
            p.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            p.setOnValueChangedListener(this);
        }
        yearPicker.setWrapSelectorWheel(false);
    }

    boolean isSolar() {
        return solar;
    }

    /** Shows the solar day y-m-d (m 0-based) in the given mode. */
    void show(boolean solarMode, int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Day 1 is set first so getActualMaximum measures the right month; the year is clamped to
        // the solar range.
        c.set(clamp(y, MIN_YEAR, MAX_YEAR), m, 1);
        // The day is clamped to that month, so (2023, 1, 31) becomes 28 February 2023.
        c.set(Calendar.DAY_OF_MONTH, Math.max(1, Math.min(d, c.getActualMaximum(Calendar.DAY_OF_MONTH))));
        solar = solarMode;
        if (solar) {
            fill(yearPicker, MIN_YEAR, MAX_YEAR, null, c.get(Calendar.YEAR));
            fillSolarMonthAndDay(c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        } else {
            // Converts the solar day to lunar so the wheels open on the same day, for example
            // solar 22 January 2023 becomes lunar year 2023, month 1, day 1.
            Lunar lunar = Solar.fromYmd(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)).getLunar();
            // Lunar years run from MIN_YEAR - 1 so the lunar year of any day from solar 1 January
            // 1901 on can be shown.
            fill(yearPicker, MIN_YEAR - 1, MAX_YEAR, null, lunar.getYear());
            fillLunarMonthAndDay(lunar.getMonth(), lunar.getDay());
        }
    }

    /** Switches the mode, keeping the picked day. */
    void setSolar(boolean solarMode) {
        if (solarMode == solar) {
            return;
        }
        // Reads the current day as a solar date before the wheels are refilled, then shows it in
        // the other mode.
        Calendar c = getCalendar();
        show(solarMode, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /** True when a lunar leap month is picked. */
    boolean isLeapMonth() {
        // Checks solar first, so lunarMonths is never read while the wheels are in solar mode.
        return !solar && lunarMonths[monthPicker.getValue()] < 0;
    }

    /** The picked day as a solar date at 00:00. */
    Calendar getCalendar() {
        Calendar c = Calendar.getInstance();
        c.clear();
        if (solar) {
            // Solar month values are 1..12, so one is taken off for Calendar's 0-based month.
            c.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
        } else {
            // The row's lunar month number, negative for a leap month, is passed to the library,
            // which gives the solar day.
            Solar s = Lunar.fromYmd(yearPicker.getValue(), lunarMonths[monthPicker.getValue()], dayPicker.getValue()).getSolar();
            c.set(s.getYear(), s.getMonth() - 1, s.getDay());
        }
        return c;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // A day change needs no refill; only year and month changes alter the lists.
        if (picker == dayPicker) {
            return;
        }
        if (solar) {
            fillSolarMonthAndDay(monthPicker.getValue(), dayPicker.getValue());
        } else {
            // Read before the refill, so after a year change lunarMonths still holds the old
            // year's months, and the month number is kept rather than the row index.
            int month = lunarMonths[monthPicker.getValue()];
            if (picker == yearPicker) {
                // a leap month the new year lacks falls back to the plain month of that number
                month = monthIn(yearPicker.getValue(), month) ? month : Math.abs(month);
            }
            fillLunarMonthAndDay(month, dayPicker.getValue());
        }
    }

    private static boolean monthIn(int lunarYear, int month) {
        // The lunar library lists a lunar year's months with the leap month in place.
        for (LunarMonth m : LunarYear.fromYear(lunarYear).getMonthsInYear()) {
            if (m.getMonth() == month) {
                return true;
            }
        }
        return false;
    }

    private void fillSolarMonthAndDay(int month, int day) {
        String[] names = new String[12];
        for (int i = 0; i < 12; i++) {
            names[i] = (i + 1) + "月";
        }
        fill(monthPicker, 1, 12, names, month);
        Calendar c = Calendar.getInstance();
        c.clear();
        // The day count comes from the year wheel and the new month, so February gets 28 or 29
        // days.
        c.set(yearPicker.getValue(), month - 1, 1);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] days = new String[max];
        for (int i = 0; i < max; i++) {
            days[i] = (i + 1) + "日";
        }
        // Keeps the day where it fits: day 31 moved to a 30-day month becomes 30.
        fill(dayPicker, 1, max, days, Math.min(day, max));
    }

    private void fillLunarMonthAndDay(int month, int day) {
        // Built from the year wheel's current value, so the year wheel must already show the new
        // year.
        List<LunarMonth> months = LunarYear.fromYear(yearPicker.getValue()).getMonthsInYear();
        lunarMonths = new int[months.size()];
        String[] names = new String[months.size()];
        int row = 0;
        int days = 30;
        for (int i = 0; i < months.size(); i++) {
            int m = months.get(i).getMonth();
            lunarMonths[i] = m;
            names[i] = lunarMonthName(m);
            // A leap month only matches a negative number, so -4 and 4 pick different rows.
            if (m == month) {
                row = i;
                days = months.get(i).getDayCount();
            }
        }
        // No row matched, so row stays 0 and the day count is that of the first month.
        if (lunarMonths[row] != month) {
            days = months.get(0).getDayCount();
        }
        // Lunar month values are row indices 0..n-1; each name is shown in place of its number.
        fill(monthPicker, 0, lunarMonths.length - 1, names, row);
        String[] dayNames = new String[days];
        for (int i = 0; i < days; i++) {
            dayNames[i] = lunarDayName(i + 1);
        }
        fill(dayPicker, 1, days, dayNames, Math.min(day, days));
    }

    static String lunarMonthName(int month) {
        // A negative month is shown as the leap month of its absolute number.
        return LunarDate.monthToText(Math.abs(month), month < 0);
    }

    static String lunarDayName(int day) {
        return LunarDate.getLunarDayName(day);
    }

    private static void fill(NumberPicker picker, int min, int max, String[] names, int value) {
        // Cleared first so the old names never have to cover the new range while min and max
        // change; null names show plain numbers, as on the year wheel.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(names);
        picker.setValue(clamp(value, min, max));
    }

    /**
     * Keeps v within min..max: clamp(2150, 1901, 2099) gives 2099.
     */
    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
