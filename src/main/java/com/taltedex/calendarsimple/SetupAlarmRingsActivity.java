package com.taltedex.calendarsimple;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendarsimple.fragment.AlarmRingFragment;

/**
 * Hosts AlarmRingFragment, the list of reminder sounds: tapping one saves it and plays it.
 */
public class SetupAlarmRingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_alarm_rings_layout);

        TextView title = (TextView) findViewById(R.id.title_text_button);
        title.setText("提醒铃声");
        TextView back = (TextView) findViewById(R.id.title_left_button);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ring_container, new AlarmRingFragment())
                    .commit();
        }
    }
}
