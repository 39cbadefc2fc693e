/*
 * Shows the alarm_times entries as a multiple-choice list, ticks those set in the incoming alarms
 * array and, on the right title button, returns the ticked state under the same extra with
 * RESULT_OK. The left button finishes without setting a result, which the caller receives as
 * cancelled.
 */
package com.taltedex.calendarsimple;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 提醒选择（R.array.alarm_times 各项是否选中）：读入并以 "alarms"（boolean[]）返回
 */
public class ScheduleAlarmEdit extends AppCompatActivity {

	ListView listView;
	boolean[] alarms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_choice_activity);
		String[] times = getResources().getStringArray(R.array.alarm_times);
		alarms = getIntent().getBooleanArrayExtra("alarms");
		// A missing or short array is padded with false up to the list length, so alarms[i] exists
		// for every row. Example: 2 values for 5 entries keep those 2 and add 3 unticked rows.
		if (alarms == null || alarms.length < times.length) {
			boolean[] all = new boolean[times.length];
			if (alarms != null) {
				System.arraycopy(alarms, 0, all, 0, alarms.length);
			}
			alarms = all;
		}
		listView = (ListView) findViewById(R.id.choice_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, times));
		for (int i = 0; i < times.length; i++) {
			listView.setItemChecked(i, alarms[i]);
		}
		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_right_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ticks are written back into the same array that is returned.
				for (int i = 0; i < alarms.length; i++) {
					alarms[i] = listView.isItemChecked(i);
				}
				Intent data = new Intent();
				data.putExtra("alarms", alarms);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
