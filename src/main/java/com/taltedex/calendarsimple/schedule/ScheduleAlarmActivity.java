/*
 * Shows a multi-choice list of reminder lead times in minutes. The "allday" extra decides whether
 * the TIMED or the ALL_DAY set is shown, and the values found in the incoming "alarms" list are
 * checked in advance. Confirming returns the checked values under "alarms" with RESULT_OK.
 * Cancelling finishes without setting a result. Incoming values that are not among the choices are
 * dropped.
 */
package com.taltedex.calendarsimple.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.alarm.AlarmFormatter;

import java.util.ArrayList;

/**
 * 日程提醒：多选提前的分钟数。读入 "alarms"（分钟）与 "allday"，以 "alarms" 返回
 */
public class ScheduleAlarmActivity extends AppCompatActivity {

	// 定时日程与全天日程可选的提前分钟数
	static final int[] TIMED = { 0, 5, 10, 15, 30, 60, 120, 1440, 2880 };
	/**
	 * All values are in minutes, so 1440 is one day and 10080 is seven days.
	 */
	static final int[] ALL_DAY = { 0, 1440, 2880, 4320, 10080 };

	int[] choices;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_choice_activity);
		// choices refers to one of the two static arrays itself, which lets the label loop compare
		// arrays by identity.
		choices = getIntent().getBooleanExtra("allday", false) ? ALL_DAY : TIMED;
		ArrayList<Integer> alarms = getIntent().getIntegerArrayListExtra("alarms");
		AlarmFormatter formatter = new AlarmFormatter();
		String[] labels = new String[choices.length];
		for (int i = 0; i < choices.length; i++) {
			// For all-day schedules, 0 gets its own label "当天提醒". For timed schedules the
			// formatter labels 0 like any other value.
			labels[i] = choices[i] == 0 && choices == ALL_DAY ? "当天提醒" : formatter.getAlarmLabel(choices[i]);
		}
		listView = (ListView) findViewById(R.id.choice_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels));
		for (int i = 0; i < choices.length; i++) {
			// contains autoboxes choices[i], so matching goes by Integer value. A null list leaves
			// every row unchecked.
			listView.setItemChecked(i, alarms != null && alarms.contains(choices[i]));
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
				// The result follows the order of the choices array, not the order of checking. If
				// nothing is checked, it is an empty list rather than null.
				ArrayList<Integer> result = new ArrayList<Integer>();
				for (int i = 0; i < choices.length; i++) {
					if (listView.isItemChecked(i)) {
						result.add(choices[i]);
					}
				}
				Intent data = new Intent();
				data.putIntegerArrayListExtra("alarms", result);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
