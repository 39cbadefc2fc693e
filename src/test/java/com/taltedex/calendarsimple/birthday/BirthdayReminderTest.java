/*
 * Tests the reminder path from an armed alarm to a notification, a pop-up and the next alarm,
 * including a reminder missed across a reboot and a change of reminder time. The tests write
 * next_alarm straight into the alarm table through ALARMS to make reminders due or overdue. They
 * then take the Intent saved in the armed PendingIntent and hand it to AlarmReceiver themselves.
 * armedIntent reads the alarm manager shadow and notifications() reads the notification manager
 * shadow, so each step can be checked as it happens.
 */
package com.taltedex.calendarsimple.birthday;

import static com.taltedex.calendarsimple.birthday.BirthdayTestSupport.daysFromToday;
import static com.taltedex.calendarsimple.birthday.BirthdayTestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TimePicker;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.ScheduleAlertSetup;

import com.taltedex.calendarsimple.birthday.activity.AlarmActivity;
import com.taltedex.calendarsimple.birthday.activity.EditMemorialActivity;
import com.taltedex.calendarsimple.birthday.alarm.BirthdayAlarmScheduler;
import com.taltedex.calendarsimple.birthday.receiver.AlarmReceiver;
import com.taltedex.calendarsimple.birthday.receiver.BootReceiver;
import com.taltedex.calendarsimple.prefs.AlarmPreferences;
import com.taltedex.calendarsimple.reminder.model.Birthday;
import com.taltedex.calendarsimple.reminder.model.BirthdayAlarm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BirthdayReminderTest {

    /**
     * Content URI of the reminder table; the tests update it with a null selection, which sets
     * next_alarm on every row at once.
     */
    private static final Uri ALARMS =
            Uri.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday_alarm");
    private Application app;

    @Before
    public void setUp() throws Exception {
        BirthdayTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent armedIntent(String action) {
        ShadowAlarmManager.ScheduledAlarm alarm = BirthdayTestSupport.armed(app, action);
        // Gives null when nothing is armed under the action; otherwise it returns the Intent held
        // in the alarm's PendingIntent, ready to hand to a receiver.
        return alarm == null ? null : shadowOf(alarm.operation).getSavedIntent();
    }

    private java.util.List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void armedAlarmPostsTheNotificationOpensThePopUpAndMovesOn() {
        Calendar today = daysFromToday(0);
        // Born thirty years ago today, so the pop-up must report age 30 and 0 days left.
        Birthday b = store(app, "张三", today.get(Calendar.YEAR) - 30, today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH), 0);
        Birthday same = store(app, "李四", 1995, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0);
        // Two reminders fall due at the same moment, yet only one next-alarm Intent is armed.
        Intent fired = armedIntent("com.taltedex.calendarsimple.action.birthday.nextalarm");
        assertNotNull(fired);
        // the alarm time comes: both reminders are due now
        long now = System.currentTimeMillis() - 1000;
        ContentValues due = new ContentValues();
        due.put("next_alarm", now);
        app.getContentResolver().update(ALARMS, due, null, null);
        // alarmTime equals the next_alarm just written, so the receiver sees both reminders as due
        // at that moment.
        fired.putExtra("alarmTime", now);

        new AlarmReceiver().onReceive(app, fired);

        // both reminders had the one armed intent (the last armed, 李四's); the other is sent next
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("李四今天过生日", shadowOf(n).getContentTitle().toString());
        // The reminder not covered by the fired Intent is armed under the missed-alarm action,
        // carrying its birthdayId.
        Intent other = armedIntent("com.taltedex.calendarsimple.action.birthday.missedalarm");
        assertEquals(b.getId(), other.getLongExtra("birthdayId", 0));
        // Tapping the notification opens the editor for the birthday it names, through the "id"
        // extra.
        Intent tap = shadowOf(n.fullScreenIntent).getSavedIntent();
        assertEquals(same.getId(), tap.getLongExtra("id", 0));
        new AlarmReceiver().onReceive(app, other);
        assertEquals(2, notifications().size());
        boolean shown = false;
        for (Notification each : notifications()) {
            shown |= "张三今天过生日".equals(shadowOf(each).getContentTitle().toString());
        }
        assertTrue(shown);
        // The pop-up started for the second reminder gets its name, leftDay 0 and age 30 as
        // extras.
        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), popUp.getComponent().getClassName());
        assertEquals("张三", popUp.getStringExtra("name"));
        assertEquals(0, popUp.getIntExtra("leftDay", -1));
        assertEquals(30, popUp.getIntExtra("age", -1));
        BirthdayAlarm after = BirthdayAlarmScheduler.getInstance(app).getBirthday(b.getId()).getAlarms().get(0);
        // Once fired, the reminder's next alarm moves past the moment it fired.
        assertTrue(after.getNextAlarm().getTime() > now);
    }

    @Test
    public void missedAlarmsAreSentAfterARebootAndOpenTheMemorialEditor() {
        // A memorial on January 1 whose reminder is moved one day into the past below.
        Birthday m = store(app, "相识", 2010, 0, 1, 1);
        ContentValues stale = new ContentValues();
        stale.put("next_alarm", System.currentTimeMillis() - 24L * 3600 * 1000);
        app.getContentResolver().update(ALARMS, stale, null, null);

        // Handling boot completion re-arms the reminders, and the overdue one is armed under the
        // missed-alarm action.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent missed = armedIntent("com.taltedex.calendarsimple.action.birthday.missedalarm");
        assertNotNull(missed);
        new AlarmReceiver().onReceive(app, missed);

        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        Intent tap = shadowOf(n.fullScreenIntent).getSavedIntent();
        // A memorial's notification opens EditMemorialActivity rather than the birthday editor.
        assertEquals(EditMemorialActivity.class.getName(), tap.getComponent().getClassName());
        // After the missed reminder is sent, its next alarm lies in the future again.
        assertTrue(BirthdayAlarmScheduler.getInstance(app).getBirthday(m.getId()).getAlarms().get(0)
                .getNextAlarm().getTime() > System.currentTimeMillis());
    }

    @Test
    public void aNewReminderTimeRearmsTheStoredBirthday() {
        Calendar day = daysFromToday(3);
        store(app, "张三", 1990, day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0);
        // The reminder-time screen; saving 07:30 there must re-arm reminders that are already
        // stored.
        ScheduleAlertSetup screen = Robolectric.setupActivity(ScheduleAlertSetup.class);
        TimePicker picker = (TimePicker) screen.findViewById(R.id.alert_time_picker);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        screen.findViewById(R.id.title_right_button).performClick();

        day.set(Calendar.HOUR_OF_DAY, 7);
        day.set(Calendar.MINUTE, 30);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // The stored birthday's reminder falls on the day itself, now at 07:30:00.000, compared to
        // the exact millisecond.
        assertEquals(day.getTimeInMillis(),
                BirthdayTestSupport.armed(app, "com.taltedex.calendarsimple.action.birthday.nextalarm").getTriggerAtMs());
    }

    @Test
    public void theReminderSoundsTheChosenRingThroughItsChannel() {
        new AlarmPreferences(app).setAlertRingPath("/system/media/audio/alarms/Beep.ogg");
        store(app, "张三", 1990, 0, 1, 0);
        // The armed Intent is passed on as it is, without moving next_alarm, just to get a
        // notification posted.
        new AlarmReceiver().onReceive(app, armedIntent("com.taltedex.calendarsimple.action.birthday.nextalarm"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is found by the posted notification's id; the sound and importance are held
        // on the channel, not on the notification.
        NotificationChannel channel = nm.getNotificationChannel(notifications().get(0).getChannelId());
        assertEquals(Uri.parse("file:///system/media/audio/alarms/Beep.ogg"), channel.getSound());
        assertTrue(channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT);
    }
}
