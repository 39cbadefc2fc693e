/*
 * Opens MainTab, switches to its third tab and checks the shortcut fragment there. Its header must
 * name the first festival on or after today, with that date written in Chinese numerals. Each row
 * must start the expected activity with at most one of three boolean extras set, and the header
 * image must open HolidayDetailActivity with the festival's name and lunar date. A stub server
 * runs for the whole check and is stopped in finally, even when an assertion fails.
 */
package com.taltedex.calendarsimple.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendarsimple.AllEdit;
import com.taltedex.calendarsimple.HolidayActivity;
import com.taltedex.calendarsimple.HolidayDetailActivity;
import com.taltedex.calendarsimple.MainTab;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.birthday.activity.BirthdayActivity;
import com.taltedex.calendarsimple.festival.FestivalProvider;
import com.taltedex.calendarsimple.schedule.ScheduleList;
import com.taltedex.calendarsimple.server.StubServer;
import com.taltedex.calendarsimple.weather.entities.ChineseNumbers;
import com.taltedex.calendarsimple.weather.entities.LunarDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ShortcutFragmentTest {

    @Test
    public void theHeaderShowsTheNextFestivalAndTheRowsOpenTheirScreens() throws Exception {
        StubServer server = StubServer.start();
        try {
            opensFromTheShortcutTab();
        } finally {
            server.stop();
        }
    }

    private void opensFromTheShortcutTab() {
        MainTab host = Robolectric.buildActivity(MainTab.class).setup().get();
        // Clicking goto_three and idling shows the tab that getFragmentTag(2) names.
        host.findViewById(R.id.goto_three).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(host).getNextStartedActivity() != null) ;
        View v = host.getSupportFragmentManager().findFragmentByTag(host.getFragmentTag(2)).getView();
        assertTrue(v.isShown());

        // the first day from today with a festival; none on the days before it
        Calendar day = Calendar.getInstance();
        // Steps forward a day at a time from today until getAnyFestival gives a name; its month is
        // 1-based, hence the + 1 on Calendar.MONTH.
        while (FestivalProvider.getAnyFestival(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)).isEmpty()) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        String festival = FestivalProvider.getAnyFestival(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        // On the day named 光棍节 the header shows 双十一购物节 instead; every other name appears
        // unchanged.
        assertEquals(festival.equals("光棍节") ? "双十一购物节" : festival, ((TextView) v.findViewById(R.id.hol_name)).getText().toString());
        // The date is built from ChineseNumbers.format of the 1-based month and the day, wrapped
        // as (…月…日).
        assertEquals("(" + ChineseNumbers.format(day.get(Calendar.MONTH) + 1) + "月" + ChineseNumbers.format(day.get(Calendar.DAY_OF_MONTH)) + "日)",
                ((TextView) v.findViewById(R.id.hol_date)).getText().toString());

        // Each row holds the view id, the activity it must start, and the one boolean extra that
        // must be true, or null when none of the three may be set.
        Object[][] rows = {
                {R.id.add_schedule, AllEdit.class, null},
                {R.id.all_schedule_birthday_layout, ScheduleList.class, "birthdayList"},
                {R.id.schedule_layout, ScheduleList.class, null},
                {R.id.birthday_layout, BirthdayActivity.class, "isBirthday"},
                {R.id.memorial_layout, BirthdayActivity.class, null},
                {R.id.holiday_solarterm_layout, HolidayActivity.class, null},
                {R.id.holiday_layout, HolidayActivity.class, "public_holidays"},
        };
        for (Object[] row : rows) {
            v.findViewById((Integer) row[0]).performClick();
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            if (row[2] != null) assertTrue(started.getBooleanExtra((String) row[2], false));
            else for (String k : new String[]{"birthdayList", "isBirthday", "public_holidays"}) assertFalse(started.getBooleanExtra(k, false));
            // BirthdayActivity is always given isBirthday, set to false for the memorial row, so
            // the extra's presence is checked apart from its value.
            if (row[1] == BirthdayActivity.class) assertTrue(started.hasExtra("isBirthday"));
        }
        long now = System.currentTimeMillis();
        v.findViewById(R.id.add_schedule).performClick();
        // starttime must lie within one minute of the moment the row was tapped.
        assertTrue(Math.abs(shadowOf(host).getNextStartedActivity().getLongExtra("starttime", 0) - now) < 60000);

        v.findViewById(R.id.hol_img).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(HolidayDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(((TextView) v.findViewById(R.id.hol_name)).getText().toString(), detail.getStringExtra("name"));
        assertTrue(detail.getBooleanExtra("is_from_mian", false));
        // The date extra must be the lunar date string of the festival day found above, not of
        // today.
        assertEquals(new LunarDate(day).toDateString(), detail.getStringExtra("date"));
    }
}
