/*
 * Static checks that the birthday and memorial editors run before accepting input. Each check
 * shows its own toast on failure and returns false, so a caller only needs to stop when false is
 * returned. The picked-date check uses the lunar tables for lunar dates and a Calendar for solar
 * ones. The duplicate check asks the alarm scheduler, the same test the contact import uses.
 */
package com.taltedex.calendarsimple.birthday.alarm;

import android.app.Activity;
import android.widget.Toast;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.reminder.model.Birthday;
import com.taltedex.calendarsimple.weather.entities.LunarDate;

import java.util.Calendar;

/**
 * Checks what the birthday and memorial editors are about to store; each check shows a toast
 * and returns false when the input is refused. Months are 0-based.
 */
public class MemorialChecker {

    /** The lunar years the calendar arithmetic covers. */
    private static final int FIRST_YEAR = 1901;
    private static final int LAST_YEAR = 2099;

    /**
     * A date picked in the date picker: it must exist in its calendar and lie in the years the
     * lunar calendar covers (the year does not count when it is ignored).
     */
    public static boolean validatePickedDate(Activity activity, int year, int month, int day,
                                             boolean isLunar, boolean ignoreYear) {
        // Months are 0-based, so 0 to 11 are accepted. The year range is enforced only when the
        // year counts.
        boolean valid = month >= 0 && month <= 11 && day >= 1;
        if (valid && !ignoreYear && (year < FIRST_YEAR || year > LAST_YEAR)) {
            valid = false;
        }
        if (valid) {
            if (isLunar) {
                // A lunar month never has more than 30 days; without a year this is the only
                // limit.
                valid = day <= 30;
                if (valid && !ignoreYear) {
                    // LunarDate takes 1-based months, hence month + 1. A day fits if it is within
                    // the ordinary month or, when this month number is the year's leap month,
                    // within the leap month. So day 30 in a 29-day month passes only when its leap
                    // twin has 30 days.
                    valid = day <= LunarDate.getMonthDays(year, month + 1)
                            || day <= LunarDate.getLeapMonthDays(year) && LunarDate.getLeapMonth(year) == month + 1;
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                // Without a year, 2000 is used because it is a leap year, so February 29 is
                // accepted. With year 2001, the same day fails because the actual maximum is 28.
                calendar.set(ignoreYear ? 2000 : year, month, 1);
                valid = day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
        }
        if (!valid) {
            Toast.makeText(activity, R.string.birthday_date_invalid, Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    /** Before saving: a date has been chosen (day 0 means none yet). */
    public static boolean validateDate(Activity activity, int year, int month, int day) {
        // Day 0 or less means no date has been picked yet; an out-of-range month is refused with
        // the same message.
        if (day <= 0 || month < 0 || month > 11) {
            Toast.makeText(activity, R.string.birthday_date_empty, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /** Before saving: the name is not blank. */
    public static boolean validateName(Activity activity, String name) {
        // A name made only of whitespace counts as empty.
        if (name == null || name.trim().length() == 0) {
            Toast.makeText(activity, R.string.birthday_name_empty, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /** Before adding: no record with the same name, date and calendar exists yet. */
    public static boolean validateBirthday(Activity activity, Birthday birthday) {
        // birthdayExists decides which fields make two records the same.
        if (BirthdayAlarmScheduler.getInstance(activity).birthdayExists(birthday)) {
            Toast.makeText(activity, R.string.birthday_already_exists, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
