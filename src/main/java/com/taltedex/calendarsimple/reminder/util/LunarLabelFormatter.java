/*
 * Looks up string resource ids for a solar birth date. The star sign comes from table lookup
 * alone. The animal needs the date converted to its lunar year first, because dates before the
 * lunar new year belong to the previous lunar year.
 */
package com.taltedex.calendarsimple.reminder.util;

import android.content.Context;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.weather.entities.LunarDate;

import java.util.Calendar;

/**
 * The labels of a solar birth date: its star sign and its Chinese zodiac animal, as string
 * resources. Months are 1-based.
 */
public class LunarLabelFormatter {

    /** Star signs from Capricorn on, in the order of the year, Capricorn again at the end. */
    private static final int[] HOROSCOPES = {
            R.string.birthday_horoscope_capricorn, R.string.birthday_horoscope_aquarius,
            R.string.birthday_horoscope_pisces, R.string.birthday_horoscope_aries,
            R.string.birthday_horoscope_taurus, R.string.birthday_horoscope_gemini,
            R.string.birthday_horoscope_cancer, R.string.birthday_horoscope_leo,
            R.string.birthday_horoscope_virgo, R.string.birthday_horoscope_libra,
            R.string.birthday_horoscope_scorpio, R.string.birthday_horoscope_sagittarius,
            R.string.birthday_horoscope_capricorn};

    /** The day of each month on which the next star sign begins. */
    private static final int[] HOROSCOPE_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /** Animals from the rat on; a lunar year y has animal (y - 4) mod 12. */
    private static final int[] ZODIACS = {
            R.string.birthday_zodiac_rat, R.string.birthday_zodiac_ox, R.string.birthday_zodiac_tiger,
            R.string.birthday_zodiac_rabbit, R.string.birthday_zodiac_dragon,
            R.string.birthday_zodiac_snake, R.string.birthday_zodiac_horse,
            R.string.birthday_zodiac_goat, R.string.birthday_zodiac_monkey,
            R.string.birthday_zodiac_rooster, R.string.birthday_zodiac_dog, R.string.birthday_zodiac_pig};

    public static int getHoroscopeResId(int month, int day) {
        // The month's start day decides between this month's entry and the next. March 25 (start
        // 21) gives index 3, Aries. January 10 gives index 0 and December 25 gives index 12, both
        // Capricorn, which is why the table has thirteen entries.
        return HOROSCOPES[month - 1 + (day >= HOROSCOPE_START[month - 1] ? 1 : 0)];
    }

    /** The animal of the lunar year in which the solar date falls. */
    public static int getChineseZodiacResId(Context context, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // The month is made 0-based for Calendar and the hour is set to noon; the milliseconds
        // stay from the current time.
        calendar.set(year, month - 1, day, 12, 0, 0);
        int lunarYear = new LunarDate(calendar).getLunarYear();
        // The double modulo keeps the index within 0 to 11 for any year; 2020 gives (2016 % 12 +
        // 12) % 12 = 0, the rat.
        return ZODIACS[((lunarYear - 4) % 12 + 12) % 12];
    }
}
