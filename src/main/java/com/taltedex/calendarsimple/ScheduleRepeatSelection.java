/*
 * Single-choice list over repeat_types_solar: the incoming type is ticked in advance, and a tap
 * returns its position at once under selected with RESULT_OK.
 */
package com.taltedex.calendarsimple;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 自定义重复的类型列表（R.array.repeat_types_solar）：读入当前位置 "type"，选中后以 "selected" 返回
 */
public class ScheduleRepeatSelection extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_choice_activity);
		ListView listView = (ListView) findViewById(R.id.choice_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.repeat_types_solar)));
		int type = getIntent().getIntExtra("type", -1);
		// A missing type (-1) or one past the end of the list leaves nothing ticked.
		if (type >= 0 && type < listView.getCount()) {
			listView.setItemChecked(type, true);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("selected", position);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller gets no selected extra on this path.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// A tap already returns the choice, so no confirm button is shown.
		findViewById(R.id.title_right_button).setVisibility(View.GONE);
	}
}
