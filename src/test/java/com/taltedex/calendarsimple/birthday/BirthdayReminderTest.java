package com.taltedex.calendarsimple.birthday;

import static com.taltedex.calendarsimple.birthday.BirthdayTestSupport.daysFromToday;
import static com.taltedex.calendarsimple.birthday.BirthdayTestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taltedex.calendarsimple.birthday.activity.AlarmActivity;
import com.taltedex.calendarsimple.birthday.activity.EditMemorialActivity;
import com.taltedex.calendarsimple.birthday.alarm.BirthdayAlarmScheduler;
import com.taltedex.calendarsimple.birthday.receiver.AlarmReceiver;
import com.taltedex.calendarsimple.birthday.receiver.BootReceiver;
import com.taltedex.calendarsimple.reminder.model.Birthday;
import com.taltedex.calendarsimple.reminder.model.BirthdayAlarm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BirthdayReminderTest {

    private Application app;
    private AlarmManager alarmManager;

    @Before
    public void setUp() throws Exception {
        BirthdayTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private Intent armedIntent(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.getOperation()).getSavedIntent();
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private Notification onlyNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void armedAlarmPostsTheNotificationOpensThePopUpAndMovesOn() {
        Calendar today = daysFromToday(0);
        Birthday b = store(app, "张三", today.get(Calendar.YEAR) - 30, today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH), 0);
        Intent fired = armedIntent("com.taltedex.calendarsimple.action.birthday.nextalarm");
        assertNotNull(fired);
        long before = BirthdayAlarmScheduler.getInstance(app).getBirthday(b.getId()).getAlarms().get(0)
                .getNextAlarm().getTime();

        new AlarmReceiver().onReceive(app, fired);

        Notification n = onlyNotification();
        assertEquals("张三今天过生日", shadowOf(n).getContentTitle().toString());
        Intent tap = shadowOf(n.fullScreenIntent).getSavedIntent();
        assertEquals(b.getId(), tap.getLongExtra("id", 0));
        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), popUp.getComponent().getClassName());
        assertEquals(0, popUp.getIntExtra("leftDay", -1));
        assertEquals(30, popUp.getIntExtra("age", -1));
        BirthdayAlarm after = BirthdayAlarmScheduler.getInstance(app).getBirthday(b.getId()).getAlarms().get(0);
        assertTrue(after.getNextAlarm().getTime() > before);
    }

    @Test
    public void missedAlarmsAreSentAfterARebootAndOpenTheMemorialEditor() {
        Birthday m = store(app, "相识", 2010, 0, 1, 1);
        ContentValues stale = new ContentValues();
        stale.put("next_alarm", System.currentTimeMillis() - 24L * 3600 * 1000);
        app.getContentResolver().update(Uri.parse(
                "content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday_alarm"),
                stale, null, null);

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent missed = armedIntent("com.taltedex.calendarsimple.action.birthday.missedalarm");
        assertNotNull(missed);
        new AlarmReceiver().onReceive(app, missed);

        Notification n = onlyNotification();
        Intent tap = shadowOf(n.fullScreenIntent).getSavedIntent();
        assertEquals(EditMemorialActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(BirthdayAlarmScheduler.getInstance(app).getBirthday(m.getId()).getAlarms().get(0)
                .getNextAlarm().getTime() > System.currentTimeMillis());
    }
}
