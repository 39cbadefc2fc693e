/*
 * Coordinates the alarm flow. Handlers register a time and an extra under their class, the
 * repository stores them, and refreshNextAlarm pushes the earliest future time both to
 * AlarmService and to several AlarmManager alarms that all broadcast to MixedAlarmReceiver.
 * Whichever path fires calls onAlarmTriggered, which removes every entry due by the end of the
 * current minute, instantiates each handler by reflection and calls it, then counts the source and
 * re-arms for the next entry. A process-wide, reference-counted wake lock in static fields keeps
 * the CPU awake while receiver or timer work runs. Each acquireWakeLock call is paired with a
 * releaseWakeLock call.
 */
package com.taltedex.calendarsimple.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.services.AlarmService;

import java.util.Date;
import java.util.List;

public class AlarmScheduler {

    static PowerManager.WakeLock wakeLock;
    /**
     * Counts outstanding acquireWakeLock calls. The lock is released only when the count falls to
     * zero.
     */
    static int wakeCount;

    Context context;

    AlarmPreferences preferences;

    AlarmRepository repository;

    public AlarmScheduler(Context context) {
        this.context = context;
        repository = AlarmRepository.getInstance(context);
        preferences = new AlarmPreferences(context);
    }

    /**
     * Hands the next alarm time to AlarmService. On API 26 and later, startForegroundService is
     * used because plain background service starts are restricted there.
     */
    private void startAlarmService(long time, boolean delete) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.setAction("doudou_mixed_set_alarm_action");
        intent.putExtra("extra_time", time);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static synchronized void releaseWakeLock() {
        if (wakeLock != null) {
            // Example: two callers acquire, so the count is 2. The first release leaves 1 and the
            // lock held; the second reaches 0 and releases it. Clearing the field makes the next
            // acquire create a fresh lock.
            wakeCount--;
            if (wakeCount <= 0) {
                try {
                    wakeLock.release();
                } catch (Exception ignored) {
                }
                wakeLock = null;
                wakeCount = 0;
            }
        }
    }

    /**
     * Order matters. Saving first makes the entry exist; onAlarmTriggered then fires anything
     * already due, including this entry if its time falls before the end of the current minute;
     * refreshNextAlarm finally arms the earliest remaining future entry.
     */
    public void addAlarm(long time, String extra, Class<?> handler) {
        // The canonical name is the repository key, so calling again with the same handler class
        // replaces that class's earlier alarm.
        String className = handler.getCanonicalName();
        repository.save(time, extra, className);
        System.out.println("The mixed alarm class name is: " + className + " " + new Date(time).toLocaleString());
        onAlarmTriggered("key_service_alarm");
        refreshNextAlarm();
    }

    public void refreshNextAlarm() {
        AlarmRepository.AlarmEntry alarmEntry = repository.findNextAlarm();
        if (alarmEntry != null) {
            // lastAlarmTime only moves forward, so the set counter rises once per later time.
            // Example: last 1000 and next 2000 is counted; re-arming 2000 again is not.
            if (preferences.getLastAlarmTime() < alarmEntry.time) {
                preferences.setLastAlarmTime(alarmEntry.time);
                preferences.addToSetAlarmCount(1);
            }
            startAlarmService(alarmEntry.time, false);
            setSystemAlarms(alarmEntry.time, false);
        } else {
            // With no future entry, time 0 and the cancel flag clear the system alarms.
            startAlarmService(0, true);
            setSystemAlarms(0, true);
        }
    }

    /**
     * Used at boot. It fires every stored entry due by the end of this minute, including ones
     * whose time passed while the device was off, then arms the next one.
     */
    public void initAlarms() {
        onAlarmTriggered("key_init_alarm");
        refreshNextAlarm();
    }

    /**
     * Used after a clock change. It only asks each handler to reschedule itself; stored rows and
     * system alarms stay as they are, and a handler that fails to load is logged and skipped.
     */
    public void rescheduleAll() {
        List<AlarmRepository.AlarmEntry> list = repository.getAll();
        for (AlarmRepository.AlarmEntry alarmEntry : list) {
            try {
                System.out.println("The mixed alarm is: " + alarmEntry.cls + " " + new Date(alarmEntry.time).toLocaleString());
                AlarmHandler alarmHandler = createHandler(alarmEntry.cls);
                alarmHandler.onReschedule(context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void removeAlarm(Class<?> handler) {
        String className = handler.getCanonicalName();
        // The counter was raised when this class's entry became the next alarm, so it is lowered
        // only when the removed entry is the current next one.
        AlarmRepository.AlarmEntry nextEntry = repository.findNextAlarm();
        if (nextEntry != null && nextEntry.cls.equals(className)) {
            preferences.addToSetAlarmCount(-1);
        }
        repository.removeByKey(className);
        refreshNextAlarm();
    }

    /**
     * The class must resolve by this name, have a public no-arg constructor and implement
     * AlarmHandler. Otherwise an exception reaches the callers, which catch Exception.
     */
    private AlarmHandler createHandler(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        Class<?> cls = Class.forName(className);
        return (AlarmHandler) cls.newInstance();
    }

    // Sets (or cancels) the same alarm through every available AlarmManager API
    public void setSystemAlarms(long time, boolean isCancel) {
        // Every PendingIntent below shares this action, class and data URI and differs only in
        // request code and alarm_type extra. The receiver passes alarm_type on as the counter
        // name.
        Intent intent = new Intent("doudou_mixed_alarm_action");
        intent.setClass(context, MixedAlarmReceiver.class);
        intent.setData(Uri.parse("content://MixedAlarm/" + R.id.to_calendar_label));
        intent.putExtra("alarm_time", time);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                intent.putExtra("alarm_type", "key_exact_allow_idle_alarm");
                // Distinct request codes keep each PendingIntent separate, so each API holds its
                // own alarm. FLAG_UPDATE_CURRENT refreshes the extras captured at this moment,
                // including the alarm_type just put.
                PendingIntent operation = PendingIntent.getBroadcast(context,
                        R.id.mixed_alarm_exact_allow_idle_id,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (!isCancel) {
                    // This variant may still fire while the device is in Doze on API 23 and later.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, operation);
                } else {
                    alarmManager.cancel(operation);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                intent.putExtra("alarm_type", "key_clock_alarm");
                System.out.println("The mixed alarm manager set clock");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                        R.id.mixed_alarm_clock_id,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (!isCancel) {
                    // The same PendingIntent is both the user-visible show intent and the
                    // operation that fires.
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(time, pendingIntent), pendingIntent);
                } else {
                    alarmManager.cancel(pendingIntent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                System.out.println("The mixed alarm manager set exact");
                intent.putExtra("alarm_type", "key_exact_alarm");
                PendingIntent operation = PendingIntent.getBroadcast(context,
                        R.id.mixed_alarm_exact_id,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (!isCancel) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, operation);
                } else {
                    alarmManager.cancel(operation);
                }
                intent.putExtra("alarm_type", "key_window_alarm");
                PendingIntent operation1 = PendingIntent.getBroadcast(context,
                        R.id.mixed_alarm_window_id,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (!isCancel) {
                    // The window is 2 × 60 × 60 × 1000 = 7,200,000 ms, so the system may deliver
                    // any time within two hours after the target time.
                    alarmManager.setWindow(AlarmManager.RTC_WAKEUP, time, 2 * 60 * 60 * 1000, operation1);
                } else {
                    alarmManager.cancel(operation1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // This block runs on every API level. If anything in it throws, the catch arms a plain
        // set() alarm under the old request code.
        try {
            System.out.println("The mixed alarm manager set old");
            intent.putExtra("alarm_type", "key_old_alarm");
            PendingIntent operation = PendingIntent.getBroadcast(context,
                    R.id.mixed_alarm_old_id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (!isCancel) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, operation);
            } else {
                alarmManager.cancel(operation);
            }

            intent.putExtra("alarm_type", "key_old_alarm");
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any matching existing PendingIntent
            // before creating a new one, so an alarm held by the old one can no longer fire.
            PendingIntent operation1 = PendingIntent.getBroadcast(context,
                    0,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (!isCancel) {
                // One PendingIntent holds one alarm, so set() here would replace the exact one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, operation1);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, time, operation1);
                }
            } else {
                alarmManager.cancel(operation1);
            }

        } catch (Exception ignored) {
            intent.putExtra("alarm_type", "key_old_alarm");
            PendingIntent operation = PendingIntent.getBroadcast(context,
                    R.id.mixed_alarm_old_id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, operation);
        }
    }

    /**
     * Every trigger path ends here. Due entries are deleted before their handlers run, and a
     * handler that throws is logged while the loop goes on. When nothing was due, counters and
     * system alarms stay unchanged, so duplicate deliveries from the other AlarmManager paths do
     * nothing.
     */
    public void onAlarmTriggered(String alarmType) {
        System.out.println("The mixed alarm on alarm arrived: " + alarmType);
        long now = System.currentTimeMillis();
        List<AlarmRepository.AlarmEntry> triggeredList = repository.removeExpired(now);
        System.out.println("The mixed alarm size: " + triggeredList.size() + " " + Process.myPid());
        boolean triggered = false;
        for (AlarmRepository.AlarmEntry alarmEntry : triggeredList) {
            try {
                // The flag is set before the handler loads, so even a failed load counts and
                // re-arms.
                triggered = true;
                System.out.println("The mixed alarm is: " + alarmEntry.cls + " " + new Date(alarmEntry.time).toLocaleString());
                AlarmHandler alarmHandler = createHandler(alarmEntry.cls);
                alarmHandler.onAlarmWithExtra(context, alarmEntry.extra);
                alarmHandler.onAlarm(context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (triggered) {
            // Each firing is counted twice: under the total key and under the source key, such as
            // key_exact_alarm.
            preferences.incrementCounter("key_all_alarm");
            preferences.incrementCounter(alarmType);
            refreshNextAlarm();
        }
    }

    /**
     * Only the first holder creates and acquires the lock; later callers just raise the count. The
     * lock is acquired without a timeout.
     */
    public static synchronized void acquireWakeLock(Context context) {
        wakeCount++;
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager != null ? powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MixedAlarm") : null;
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }
}
