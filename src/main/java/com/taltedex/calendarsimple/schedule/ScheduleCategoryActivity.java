/*
 * Lists the categories from R.array.schedule_categories in single-choice mode and checks the one
 * equal to the "tag_cat" extra. Tapping a row returns that category under "category" with
 * RESULT_OK and finishes at once, so the confirm button on the right is hidden.
 */
package com.taltedex.calendarsimple.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taltedex.calendarsimple.R;

import java.util.Arrays;

/**
 * 日程类别：当前类别 "tag_cat"，选中后以 "category" 返回
 */
public class ScheduleCategoryActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_choice_activity);
		final String[] categories = getResources().getStringArray(R.array.schedule_categories);
		ListView listView = (ListView) findViewById(R.id.choice_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, categories));
		// indexOf compares with equals. A missing extra or an unknown category gives −1, and then
		// no row is checked.
		int checked = Arrays.asList(categories).indexOf(getIntent().getStringExtra("tag_cat"));
		if (checked >= 0) {
			listView.setItemChecked(checked, true);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// categories is final so the listener can read it. position indexes the same array
				// that backs the adapter.
				data.putExtra("category", categories[position]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_right_button).setVisibility(View.GONE);
	}
}
