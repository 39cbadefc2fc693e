/*
 * Turns a stored birthday into a whole number of days counted from a reference Calendar. The
 * scheduler adds that number to today's date to place alarms, and the month view uses it to mark
 * lunar birthdays. getDaysOffset chooses a route by calendar type. The solar route moves the
 * birthday into the reference year and on to the next year once it has passed, with its own path
 * for Feb 29. The lunar route converts lunar month and day to a solar date through LunarConverter.
 * baseDate is only read, while workDate is a clone that the lunar recursion moves forward year by
 * year.
 */
package com.taltedex.calendarsimple.birthday.alarm;

import android.content.Context;

import com.taltedex.calendarsimple.lunar.LunarConverter;
import com.taltedex.calendarsimple.reminder.model.Birthday;
import com.taltedex.calendarsimple.weather.entities.LunarDate;

import java.util.Calendar;
import java.util.Date;

// Counts the days from the base date to the next occurrence of a birthday
public class AlarmDayCalculator {

    /**
     * The caller's own Calendar object, held by reference without a copy; no method here changes
     * it, so callers can pass a Calendar they keep using.
     */
    private Calendar baseDate;
    /**
     * Advanced one year per recursion in computeLunarDays, and the advance stays on the object, so
     * a second lunar call on the same instance starts from the year the first one reached.
     */
    private Calendar workDate;
    private Birthday birthday;

    public AlarmDayCalculator(Context context, Calendar date, Birthday birthday) {
        this.baseDate = date;
        // Cloning keeps the year changes made to workDate away from the caller's Calendar.
        this.workDate = (Calendar) date.clone();
        this.birthday = birthday;
    }

    /**
     * Gregorian rule, for example 2024 and 2000 are leap years while 1900 and 2023 are not.
     */
    private boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    /**
     * Handles lunar birthdays on day 30. It asks LunarDate, for the lunar year of workDate, how
     * long the birthday month is. With 30 days the birthday itself is converted. If instead that
     * month is the leap month and has 30 days, the leap month's day 30 is used. Otherwise the
     * month's last day, size, is converted. A target that has already passed moves the search on,
     * either by recursing with workDate one year later or by converting in the next lunar year.
     */
    private int computeLunarDays() {
        int days = 0;
        // Ends the recursion: once workDate passes solar year 2048 the result is 10000, far beyond
        // any real offset, and each recursion adds a year, so the depth is bounded.
        if (workDate.get(Calendar.YEAR) > 2048) {
            return 10000;
        }
        // Birthday months are stored 0-based like Calendar.MONTH, the same convention
        // computeSolarOffset uses with Date, so +1 gives the lunar month number passed to
        // LunarDate and LunarConverter.
        int month = birthday.getMonth() + 1;
        int day = birthday.getDay();
        LunarDate lunar = new LunarDate(workDate);
        int size = LunarDate.getMonthDays(lunar.getLunarYear(), month);
        int leapMonth = LunarDate.getLeapMonth(lunar.getLunarYear());
        int leapSize = LunarDate.getLeapMonthDays(lunar.getLunarYear());
        Calendar cal2 = Calendar.getInstance();
        if (size == 30) {
            int solarDate[] = LunarConverter.lunarToSolar(lunar.getLunarYear(), month, day);
            cal2.set(Calendar.YEAR, solarDate[0]);
            cal2.set(Calendar.MONTH, solarDate[1] - 1);
            cal2.set(Calendar.DATE, solarDate[2]);
            // Setting 23:59:59 makes the target the end of its day, so a reference time earlier
            // that same day still counts as not yet passed and gives 0.
            cal2.set(Calendar.HOUR_OF_DAY, 23);
            cal2.set(Calendar.MINUTE, 59);
            cal2.set(Calendar.SECOND, 59);
            // The target has passed; if this month is also a leap month with 30 days, the leap
            // copy about one month later is counted, otherwise the next year is tried.
            if (!cal2.after(baseDate)) {
                if (LunarDate.getLeapMonth(lunar.getLunarYear()) == month) {
                    if (LunarDate.getLeapMonthDays(lunar.getLunarYear()) == 30) {
                        // Example: a target 3 days and a few hours behind gives -3 after
                        // truncation toward zero, so days = 30 - 3 - 1 = 26, close to the leap
                        // month's day 30.
                        long result = (cal2.getTimeInMillis() - workDate.getTimeInMillis()) / 86400000;
                        days = size + (int) result;
                        days--;
                    } else {
                        // Changing YEAR keeps month and day; the recursive call then derives the
                        // lunar year again from the shifted date.
                        workDate.set(Calendar.YEAR, workDate.get(Calendar.YEAR) + 1);
                        days = computeLunarDays();
                    }
                } else {
                    workDate.set(Calendar.YEAR, workDate.get(Calendar.YEAR) + 1);
                    days = computeLunarDays();
                }
            } else {
                // Counted from baseDate, not workDate, so after recursion the result still spans
                // every skipped year.
                long result = (cal2.getTimeInMillis() - baseDate.getTimeInMillis()) / 86400000;
                days = (int) result;
            }
        } else if (leapMonth == month && leapSize == 30) {
            int solarDate[] = LunarConverter.lunarToSolar(lunar.getLunarYear(), month, day, true);
            cal2.set(Calendar.YEAR, solarDate[0]);
            cal2.set(Calendar.MONTH, solarDate[1] - 1);
            cal2.set(Calendar.DATE, solarDate[2]);
            cal2.set(Calendar.HOUR_OF_DAY, 23);
            cal2.set(Calendar.MINUTE, 59);
            cal2.set(Calendar.SECOND, 59);
            long diffMillis = cal2.getTimeInMillis() - baseDate.getTimeInMillis();
            if (diffMillis > 0) {
                long result = (cal2.getTimeInMillis() - baseDate.getTimeInMillis()) / 86400000;
                days = (int) result;
            } else {
                // The leap day 30 has passed as well, so the search moves to the next year.
                workDate.set(Calendar.YEAR, workDate.get(Calendar.YEAR) + 1);
                days = computeLunarDays();
            }
        } else {
            // Neither month has a day 30 this year, so the birthday falls on the month's last day,
            // for example day 29 of a 29-day month.
            int solarDate[] = LunarConverter.lunarToSolar(lunar.getLunarYear(), month, size);
            cal2.set(Calendar.YEAR, solarDate[0]);
            cal2.set(Calendar.MONTH, solarDate[1] - 1);
            cal2.set(Calendar.DATE, solarDate[2]);
            cal2.set(Calendar.HOUR_OF_DAY, 23);
            cal2.set(Calendar.MINUTE, 59);
            cal2.set(Calendar.SECOND, 59);
            if (cal2.after(baseDate)) {
                long result = (cal2.getTimeInMillis() - baseDate.getTimeInMillis()) / 86400000;
                days = (int) result;
            } else {
                // Once that day has passed, the birthday is converted in the next lunar year
                // directly, without recursing.
                solarDate = LunarConverter.lunarToSolar(lunar.getLunarYear() + 1, month, day);
                cal2.set(Calendar.YEAR, solarDate[0]);
                cal2.set(Calendar.MONTH, solarDate[1] - 1);
                cal2.set(Calendar.DATE, solarDate[2]);
                cal2.set(Calendar.HOUR_OF_DAY, 23);
                cal2.set(Calendar.MINUTE, 59);
                cal2.set(Calendar.SECOND, 59);
                long result = (cal2.getTimeInMillis() - baseDate.getTimeInMillis()) / 86400000;
                days = (int) result;
            }
        }
        return days;
    }

    /**
     * Handles lunar birthdays whose day is not 30. It converts the date in the lunar year of
     * baseDate. If that date has passed, it tries the leap copy of the same month, or else the
     * same month and day in the next lunar year.
     */
    private int computeLunarDaysFallback() {
        int days;
        int month = birthday.getMonth() + 1;
        int day = birthday.getDay();
        Calendar cal2 = Calendar.getInstance();
        LunarDate lunar = new LunarDate(baseDate);
        int solarDate[] = LunarConverter.lunarToSolar(lunar.getLunarYear(), month, day);
        cal2.set(Calendar.YEAR, solarDate[0]);
        cal2.set(Calendar.MONTH, solarDate[1] - 1);
        cal2.set(Calendar.DATE, solarDate[2]);
        cal2.set(Calendar.HOUR_OF_DAY, 23);
        cal2.set(Calendar.MINUTE, 59);
        cal2.set(Calendar.SECOND, 59);
        if (cal2.after(baseDate)) {
            long result = (cal2.getTimeInMillis() - baseDate.getTimeInMillis()) / 86400000;
            days = (int) result;
        } else {
            int size = 0;
            // The leap month is looked up by the lunar year of baseDate. When it matches, the
            // count goes about one month further, as in computeLunarDays.
            int leapMonth = LunarDate.getLeapMonth(lunar.getLunarYear());
            if (leapMonth == month) {
                size = LunarDate.getMonthDays(lunar.getLunarYear(), month);
                // Example: a target 5 days behind in a 29-day month gives size = 29 - 5 - 1 = 23.
                long result = (cal2.getTimeInMillis() - baseDate.getTimeInMillis()) / 86400000;
                size = size + (int) result;
                size--;
            }
            // size below zero means the target lies more than a month behind, and that case also
            // falls through to the next year.
            if (leapMonth == month && size >= 0) {
                days = size;
            } else {
                solarDate = LunarConverter.lunarToSolar(lunar.getLunarYear() + 1, month, day);
                cal2.set(Calendar.YEAR, solarDate[0]);
                cal2.set(Calendar.MONTH, solarDate[1] - 1);
                cal2.set(Calendar.DATE, solarDate[2]);
                cal2.set(Calendar.HOUR_OF_DAY, 23);
                cal2.set(Calendar.MINUTE, 59);
                cal2.set(Calendar.SECOND, 59);
                long result = (cal2.getTimeInMillis() - baseDate.getTimeInMillis()) / 86400000;
                days = (int) result;
            }
        }
        return days;
    }

    /**
     * Only the month and day of the constructed date choose the path; both paths later replace the
     * year with the reference year.
     */
    private int computeSolarOffset() {
        Calendar nextDate = Calendar.getInstance();
        // Date's constructor takes the year as an offset from 1900 and a 0-based month; a birthday
        // without a year is placed in the leap year 2000. An invalid Feb 29 rolls to Mar 1, in
        // which case the normal path is taken.
        Date date = new Date((birthday.getYear() > 0 ? birthday.getYear() : 2000) - 1900, birthday.getMonth(), birthday.getDay());
        nextDate.setTime(date);
        if (nextDate.get(Calendar.MONTH) == Calendar.FEBRUARY
                && nextDate.get(Calendar.DATE) == 29) {
            return computeLeapDayOffset();
        } else {
            return computeNormalSolarOffset();
        }
    }

    /**
     * Handles a Feb 29 birthday. In a leap reference year that year's Feb 29 is used, and once it
     * has passed, Feb 28 of the following year. In a common year the date jumps to Feb 29 of the
     * next leap year.
     */
    private int computeLeapDayOffset() {
        long diffDays;
        Calendar nextDate = Calendar.getInstance();
        Date date = new Date((birthday.getYear() > 0 ? birthday.getYear() : 2000) - 1900, birthday.getMonth(), birthday.getDay());
        nextDate.setTime(date);
        nextDate.set(Calendar.HOUR_OF_DAY, 23);
        nextDate.set(Calendar.MINUTE, 59);
        nextDate.set(Calendar.SECOND, 59);
        if (isLeapYear(baseDate.get(Calendar.YEAR))) {
            nextDate.set(Calendar.YEAR, baseDate.get(Calendar.YEAR));
            if (nextDate.after(baseDate)) {
                long result = (nextDate.getTimeInMillis() - baseDate.getTimeInMillis()) / 86400000;
                diffDays = (int) result;
            } else {
                // The day moves to 28 before the year step, because the get inside that step
                // settles the fields, and a Feb 29 carried into a common year would become Mar 1
                // on a lenient Calendar.
                if (nextDate.get(Calendar.MONTH) == Calendar.FEBRUARY) {
                    nextDate.set(Calendar.DATE, 28);
                }
                nextDate.set(Calendar.YEAR, nextDate.get(Calendar.YEAR) + 1);
                long result = (nextDate.getTimeInMillis() - baseDate.getTimeInMillis()) / 86400000;
                diffDays = (int) result;
            }
        } else {
            // The reference year is known not to be leap here, so the result is later than it and
            // its Feb 29 lies ahead, for example 2097 gives 2104 because 2100 is not leap.
            int nextLeapYear = findNextLeapYear(baseDate.get(Calendar.YEAR));
            nextDate.set(Calendar.YEAR, nextLeapYear);
            long result = (nextDate.getTimeInMillis() - baseDate.getTimeInMillis()) / 86400000;
            diffDays = (int) result;
        }
        return (int) diffDays;
    }

    /**
     * Example: reference Mar 10 at 10:00 and birthday Mar 10 give 0. Birthday Mar 9 has passed, so
     * Mar 9 of next year is used, 364 days and about 14 hours ahead, which gives 364.
     */
    private int computeNormalSolarOffset() {
        long diffDays;
        Calendar nextDate = Calendar.getInstance();
        Date date = new Date((birthday.getYear() > 0 ? birthday.getYear() : 2000) - 1900, birthday.getMonth(), birthday.getDay());
        nextDate.setTime(date);
        nextDate.set(Calendar.HOUR_OF_DAY, 23);
        nextDate.set(Calendar.MINUTE, 59);
        nextDate.set(Calendar.SECOND, 59);
        nextDate.set(Calendar.YEAR, baseDate.get(Calendar.YEAR));
        if (nextDate.after(baseDate)) {
            long result = (nextDate.getTimeInMillis() - baseDate.getTimeInMillis()) / 86400000;
            diffDays = (int) result;
        } else {
            nextDate.set(Calendar.YEAR, nextDate.get(Calendar.YEAR) + 1);
            long result = (nextDate.getTimeInMillis() - baseDate.getTimeInMillis()) / 86400000;
            diffDays = (int) result;
        }
        return (int) diffDays;
    }

    /**
     * Type letters match ignoring case. Any other type gives 0, which puts an alarm on the
     * reference day. A null type throws NullPointerException at equalsIgnoreCase.
     */
    public int getDaysOffset() {
        if (birthday.getCalendarType().equalsIgnoreCase("S")) {
            return computeSolarOffset();
        } else if (birthday.getCalendarType().equalsIgnoreCase("L")) {
            return computeLunarOffset();
        }
        return 0;
    }

    /**
     * Day 30 needs the month-length checks, since lunar months have 29 or 30 days; other days take
     * the shorter path.
     */
    private int computeLunarOffset() {
        if (birthday.getDay() == 30) {
            return computeLunarDays();
        } else {
            return computeLunarDaysFallback();
        }
    }

    /**
     * Returns startYear itself when it is a leap year; otherwise the loop ends within a few years.
     */
    private int findNextLeapYear(int startYear) {
        int candidate = startYear;
        while (true) {
            if (isLeapYear(candidate)) {
                break;
            }
            candidate++;
        }
        return candidate;
    }

}
