/*
 * Shows the title bar and puts AlarmRingFragment into the container.
 */
package com.taltedex.calendarsimple;

import android.os.Bundle;

import com.taltedex.calendarsimple.fragment.AlarmRingFragment;

/**
 * Hosts AlarmRingFragment, the list of reminder sounds: tapping one saves it and plays it.
 */
public class SetupAlarmRingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_alarm_rings_layout);

        setupTitleBar("提醒铃声");

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would make a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ring_container, new AlarmRingFragment())
                    .commit();
        }
    }
}
