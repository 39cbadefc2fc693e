/*
 * Handles three alarm broadcast actions. For each one it reads the birthday and alarm ids from the
 * extras and looks both up through the BirthdayAlarmScheduler singleton. If the alarm is on time
 * and reminders are enabled, it posts a notification and starts AlarmActivity. Every matched alarm
 * is then moved on with updateAlarmTime, and each handled broadcast ends with scheduleNextAlarms.
 * onReceive must fill the context and id fields before showNotification runs, because that method
 * reads them rather than taking them as arguments.
 */
package com.taltedex.calendarsimple.birthday.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.birthday.activity.AlarmActivity;
import com.taltedex.calendarsimple.birthday.activity.EditBirthdayActivity;
import com.taltedex.calendarsimple.birthday.activity.EditMemorialActivity;
import com.taltedex.calendarsimple.prefs.AlarmPreferences;
import com.taltedex.calendarsimple.birthday.alarm.AlarmDayCalculator;
import com.taltedex.calendarsimple.birthday.alarm.BirthdayAlarmScheduler;
import com.taltedex.calendarsimple.reminder.model.Birthday;
import com.taltedex.calendarsimple.reminder.model.BirthdayAlarm;
import com.taltedex.calendarsimple.reminder.settings.ReminderSettings;
import com.taltedex.calendarsimple.reminder.util.DateFormatter;
import com.taltedex.calendarsimple.util.DebugLog;

import java.io.File;
import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Set at the start of every onReceive and used by showNotification for system services,
     * resources and intents.
     */
    private Context context;

    private BirthdayAlarmScheduler manager;

    /**
     * Hold the ids from the latest broadcast. birthdayId becomes the notification id, the pending
     * intent request code and the "id" extra.
     */
    private long birthdayId,alarmId;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        manager = BirthdayAlarmScheduler.getInstance(context);

        String action = intent.getAction();

        // Any other action is ignored entirely, so no alarm is updated or rescheduled.
        if (action.equals("com.taltedex.calendarsimple.action.birthday.nextalarm") || action.equals("birthdayalarm") || action.equals("com.taltedex.calendarsimple.action.birthday.missedalarm")) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // getLong returns 0 for a missing key, and the check below treats 0 as "no alarm".
                birthdayId = bundle.getLong("birthdayId");
                alarmId = bundle.getLong("alarmId");

               long now = System.currentTimeMillis();

                long alarmTime = bundle.getLong("alarmTime");
                // An alarm counts as missed if it is more than 60000 ms late. For example,
                // alarmTime = now - 90000 gives missed = 1, and now - 30000 gives 0. A missing
                // alarmTime reads as 0 and so always counts as missed.
                int missed = alarmTime < now - 1000*60 ? 1 : 0;

                if (birthdayId != 0 && alarmId != 0) {
                    Birthday birthday = manager.getBirthday(birthdayId);
                    BirthdayAlarm alarm = manager.getAlarm(alarmId);
                    if (birthday != null && alarm != null) {
                        ReminderSettings settings = new ReminderSettings(context);
                        // A missed or disabled alarm skips the notification but still reaches
                        // updateAlarmTime below, so it is not raised again.
                        if (missed == 0 && settings.isEnabled()) {
                            String name = birthday.getName();
                            // A calendar type of "L", in either case, selects lunar dates for both
                            // the age and the date text.
                            boolean lunarCalendar = birthday.getCalendarType().equalsIgnoreCase("L");
                            // Create notification and dialog object for alarm
                            Calendar calendar = Calendar.getInstance();
                            AlarmDayCalculator calculator = new AlarmDayCalculator(context, calendar, birthday);
                            int daysOffset = calculator.getDaysOffset();
                            // An offset of 0 means the day is today, so the current age is shown.
                            // Any other offset shows the age the person will reach.
                            int age = daysOffset == 0 ? DateFormatter.getAge(context, birthday.getYear(), birthday.getMonth(), birthday.getDay(), lunarCalendar) : DateFormatter.getUpcomingAge(context, birthday.getYear(), birthday.getMonth(), birthday.getDay(), lunarCalendar);
                            // Set up notification and dialog to be shown
                            String dateFormat = DateFormatter.formatDate(context, birthday.getYear(), birthday.getMonth(), birthday.getDay(), lunarCalendar);
                            // An isMemorial value of 0 means a birthday. Any other value means a
                            // memorial, which changes the texts and the activity opened.
                            showNotification(name, age, daysOffset, lunarCalendar, dateFormat, birthday.getIsMemorial() == 0);
                        }
                        // After the alarm triggered, update the birthday alarm
                        manager.updateAlarmTime(birthday, alarm);
                    }
                }
            }
            // Alarms due at the same time shared the one armed intent: they are sent as missed
            // alarms. Then schedule all of the alarms
            if (action.equals("com.taltedex.calendarsimple.action.birthday.nextalarm")) {
                manager.sendMissedAlarms();
            }
            // Runs for all three actions, even when the extras are missing or either lookup
            // returns null.
            manager.scheduleNextAlarms();
        }
    }

    /**
     * Synchronized on this receiver instance. It builds the tap intent, texts, sound, channel and
     * notification, then opens AlarmActivity.
     */
    private synchronized void showNotification(String name, int age, int daysOffset, boolean lunarCalendar, String dateFormat, boolean isBirthday) {
        DebugLog.log(">>>AlarmReceiver.showNotification");
        DebugLog.log(">>>AlarmReceiver.showNotification - name:" + name);
        DebugLog.log(">>>AlarmReceiver.showNotification - birthdayId:" + birthdayId);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent();
        if (isBirthday) {
            intent.setClass(context, EditBirthdayActivity.class);
        } else {
            intent.setClass(context, EditMemorialActivity.class);
        }

        intent.putExtra("id", birthdayId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is birthdayId cast to int. FLAG_UPDATE_CURRENT replaces the extras of
        // an earlier pending intent with the same code, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) birthdayId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        String msg;
        String title;
        if (isBirthday) {
            // The title shown is the name followed by this message. The ticker uses the alarm
            // title instead.
            msg = daysOffset == 0 ? context.getString(R.string.birthday_is_now) : context.getString(R.string.birthday_is_coming);
            title = context.getString(R.string.birthday_alarm);
        } else {
            msg = daysOffset == 0 ? context.getString(R.string.memorial_is_now) : context.getString(R.string.memorial_is_coming);
            title = context.getString(R.string.memorial_alarm);
        }

        AlarmPreferences alarmPreferences = new AlarmPreferences(context);
        String alarmRingPath = alarmPreferences.getAlertRingPath();

        Uri uri = Uri.fromFile(new File(alarmRingPath));
        if (uri == null || uri.toString().equals("file:///")){
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        }

        // Channels exist only from Android O. A channel keeps the sound it was created with, so
        // each ring has its own channel id; creating an existing one again leaves it unchanged.
        String CHANNEL_ID = "birthday_alarm_channel_id:" + uri;// The id of the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = "生日提醒";// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            mChannel.setSound(uri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            NotificationManager channelManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            channelManager.createNotificationChannel(mChannel);

        }


        // 生成通知
        long[] mVibrationPattern = {0, 100, 1000};

        // Before Android O, NotificationCompat ignores the channel id, and the builder's sound,
        // vibration and priority apply instead.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

        Notification notification = builder.setContentText(dateFormat)
                .setContentTitle(name + msg)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setOngoing(false)
                .setVibrate(mVibrationPattern)
                .setFullScreenIntent(pendingIntent, true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.notify_main_icon))
                .setSmallIcon(R.drawable.notify_logo)
                .setSound(uri).build();



        // Assigning here replaces every flag the builder set with auto-cancel alone, so tapping
        // removes the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.vibrate = mVibrationPattern;

        // Using birthdayId as the id means a later alarm for the same birthday replaces this
        // notification.
        mNotificationManager.notify((int) birthdayId, notification);

        Intent mAlarmActivityIntent = new Intent(context, AlarmActivity.class);
        // SINGLE_TOP hands the intent to an AlarmActivity already at the top rather than stacking
        // a new one.
        mAlarmActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mAlarmActivityIntent.putExtra("id", birthdayId);
        mAlarmActivityIntent.putExtra("name", name);
        // leftDay carries the day offset: 0 means today.
        mAlarmActivityIntent.putExtra("leftDay",daysOffset);
        mAlarmActivityIntent.putExtra("age",age);
        mAlarmActivityIntent.putExtra("isBirthday",isBirthday);
        context.startActivity(mAlarmActivityIntent);
    }
}
