/*
 * Shows a full-screen reminder built from the alarm intent's extras, with a close button and a
 * view button that opens the record's editor. Both onCreate and onNewIntent pass their intent to
 * showReminder. showReminder reads the extras, chooses the birthday or memorial strings, and wires
 * both buttons again each time. As a result, the buttons always act on the most recent alarm.
 */
package com.taltedex.calendarsimple.birthday.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;

/**
 * The reminder that pops up when a birthday or memorial alarm goes off (started by the birthday
 * AlarmReceiver with id, name, leftDay, age and isBirthday). "查看" opens the record's editor.
 */
public class AlarmActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_alarm_activity);
        showReminder(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent first means later getIntent calls see this alarm rather than the
        // one the activity was first created with.
        setIntent(intent);
        showReminder(intent);
    }

    private void showReminder(Intent intent) {
        // Missing extras fall back to id 0, leftDay 0 (which reads as today), age 0 (no age in the
        // text) and birthday mode.
        final long id = intent.getLongExtra("id", 0);
        String name = intent.getStringExtra("name");
        int leftDay = intent.getIntExtra("leftDay", 0);
        int age = intent.getIntExtra("age", 0);
        final boolean isBirthday = intent.getBooleanExtra("isBirthday", true);

        TextView title = (TextView) findViewById(R.id.alarm_title);
        TextView message = (TextView) findViewById(R.id.alarm_message);
        title.setText(isBirthday ? R.string.birthday_alarm : R.string.memorial_alarm);
        String text;
        if (isBirthday) {
            // The message is the name plus a headline, then a newline and a detail line. With
            // leftDay 3 and age 30, the detail comes from birthday_countdown_age filled with (30,
            // 3); with age 0 it comes from birthday_countdown filled with 3.
            text = name + (leftDay == 0 ? getString(R.string.birthday_is_now) : getString(R.string.birthday_is_coming));
            CharSequence detail = leftDay == 0
                    ? (age > 0 ? getString(R.string.birthday_today_age, age) : getString(R.string.birthday_today))
                    : (age > 0 ? getString(R.string.birthday_countdown_age, age, leftDay) : getString(R.string.birthday_countdown, leftDay));
            text = text + "\n" + detail;
        } else {
            text = name + (leftDay == 0 ? getString(R.string.memorial_is_now) : getString(R.string.memorial_is_coming));
            CharSequence detail = leftDay == 0
                    ? (age > 0 ? getString(R.string.memorial_today_age, age) : getString(R.string.memorial_today))
                    : (age > 0 ? getString(R.string.memorial_countdown_age, age, leftDay) : getString(R.string.memorial_countdown, leftDay));
            text = text + "\n" + detail;
        }
        message.setText(text);

        // The listeners are replaced on every call, so the final id and isBirthday they capture
        // always come from the current intent.
        findViewById(R.id.alarm_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.alarm_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is chosen by the same isBirthday flag as the strings, and only the
                // record id is passed to it.
                Intent edit = new Intent(AlarmActivity.this,
                        isBirthday ? EditBirthdayActivity.class : EditMemorialActivity.class);
                edit.putExtra("id", id);
                startActivity(edit);
                // Finishing after starting the editor keeps the reminder from reappearing when the
                // editor is closed.
                finish();
            }
        });
    }
}
