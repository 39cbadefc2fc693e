/*
 * Follows one schedule alarm from arming to the alert screen and its snooze. The test stores an
 * event through ScheduleDao, arms a reminder through ScheduleAlarmHelper, and delivers the alarm
 * broadcast by calling MixedAlarmReceiver directly. The receiver is expected to start
 * CalendarAlert, and the snooze tap on that screen must store the next alarm time and register it
 * with AlarmManager. The test uses real clock time, so its timing steps depend on the wall clock.
 */
package com.taltedex.calendarsimple.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.alarm.MixedAlarmReceiver;
import com.taltedex.calendarsimple.event.Event;
import com.taltedex.calendarsimple.mvp.calendaralarm.CalendarAlert;
import com.taltedex.calendarsimple.schedule2.Schedule;
import com.taltedex.calendarsimple.schedule2.ScheduleAlarmHelper;
import com.taltedex.calendarsimple.schedule2.ScheduleDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ScheduleAlarmTest {


    @Test
    public void aDueAlarmOpensTheAlertAndSnoozeRearmsItFiveMinutesOn() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ScheduleTestSupport.setUp(app);
        ScheduleAlarmHelper helper = new ScheduleAlarmHelper();
        ScheduleDao dao = new ScheduleDao(app);
        Event event = new Event();
        event.setTitle("交房租");
        event.setId(dao.insertSchedule(event));
        // the alarm must fall due within this minute (the engine counts a minute as due): wait in real time
        int second = Calendar.getInstance().get(Calendar.SECOND);
        if (second >= 50) {
            // Near the end of a minute, it sleeps into the next one: at second 55 it sleeps 6
            // seconds, landing on second 1, so the alarm about 2 seconds ahead stays in the
            // current minute.
            Thread.sleep((61 - second) * 1000L);
        }
        // The start is set 10 minutes and 2 seconds ahead, so the alarm set 10 minutes before it
        // falls about 2 seconds from now.
        event.setStartDate(new Date(System.currentTimeMillis() + 10 * 60 * 1000L + 2000));
        dao.updateSchedule(event);
        helper.scheduleAlarms(app, new ArrayList<Integer>(Arrays.asList(10)), event);
        // due within this minute: the engine fires it as soon as it is armed, or when the system alarm comes
        new MixedAlarmReceiver().onReceive(app, new Intent("doudou_mixed_alarm_action").putExtra("alarm_type", "key_exact_alarm"));

        // The alert is started from the application context, so it is read from the application's
        // started-activity queue.
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(CalendarAlert.class.getName(), alert.getComponent().getClassName());
        CalendarAlert activity = Robolectric.buildActivity(CalendarAlert.class, alert).setup().get();
        assertEquals("您有1个日程提醒", ((TextView) activity.findViewById(R.id.num)).getText().toString());
        assertEquals("交房租", ((TextView) activity.findViewById(R.id.note)).getText().toString());

        long before = System.currentTimeMillis();
        activity.findViewById(R.id.delay_layout).performClick();
        Schedule alarm = helper.queryAlarmsBySchedule(app, event.getId()).get(0);
        long snooze = alarm.getNextAlarm().getTime() - before;
        // The snooze must land 5 minutes after the tap, with 5 seconds allowed for the time the
        // click takes.
        assertTrue(snooze >= 5 * 60 * 1000L && snooze < 5 * 60 * 1000L + 5000);
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        boolean armed = false;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarmManager.getScheduledAlarms()) {
            // Any registered alarm at exactly the stored snooze time counts, so other alarms left
            // in AlarmManager do not fail the check.
            armed |= scheduled.getTriggerAtMs() == alarm.getNextAlarm().getTime();
        }
        assertTrue(armed);
        assertTrue(activity.isFinishing());
    }
}
