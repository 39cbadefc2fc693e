/*
 * Loads the stored reminder time, shows it in a 24-hour picker and, on save, stores the picked
 * time, reschedules every birthday alarm and returns RESULT_OK. The title bar's back finishes
 * without a result.
 */
package com.taltedex.calendarsimple;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.taltedex.calendarsimple.birthday.alarm.BirthdayAlarmScheduler;
import com.taltedex.calendarsimple.prefs.AlarmPreferences;

/**
 * Sets the time of day at which all-day schedules, birthdays and memorials remind (AlarmPreferences'
 * default time, in seconds after midnight). Started for result by the settings tab; RESULT_OK tells
 * it to show the new time.
 */
public class ScheduleAlertSetup extends BaseActivity {

    private TimePicker timePicker;
    private AlarmPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_alert_setup_layout);
        preferences = new AlarmPreferences(this);

        timePicker = (TimePicker) findViewById(R.id.alert_time_picker);
        timePicker.setIs24HourView(true);
        int time = preferences.getDefaultTime();
        // Seconds after midnight are split into hour and minute; for example 30600 gives hour 8
        // and minute 30, and leftover seconds are dropped.
        timePicker.setCurrentHour(time / 3600);
        timePicker.setCurrentMinute((time % 3600) / 60);

        setupTitleBar("全天提醒时间");
        TextView save = (TextView) findViewById(R.id.title_right_button);
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus makes a picker field still being typed into commit its value
                // before it is read.
                timePicker.clearFocus();
                preferences.setDefaultTime(timePicker.getCurrentHour() * 3600 + timePicker.getCurrentMinute() * 60);
                // Alarms already set used the old time, so all are rescheduled before the screen
                // closes.
                BirthdayAlarmScheduler.getInstance(getApplicationContext()).rescheduleAll();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
