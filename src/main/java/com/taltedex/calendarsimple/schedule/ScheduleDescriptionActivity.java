/*
 * Lets the user edit a schedule's note. The "des" extra is loaded into an EditText with the cursor
 * placed after the text. Saving returns the text under "des" with RESULT_OK. Cancelling finishes
 * with no result, so the caller keeps its old text.
 */
package com.taltedex.calendarsimple.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.taltedex.calendarsimple.R;

/**
 * 日程备注：读入 "des"，保存时以 "des" 返回
 */
public class ScheduleDescriptionActivity extends AppCompatActivity {

	EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_description_activity);
		editText = (EditText) findViewById(R.id.des_edit_text);
		String des = getIntent().getStringExtra("des");
		if (des != null) {
			editText.setText(des);
			// Selecting at the text's length puts the cursor at the end of the existing text.
			editText.setSelection(des.length());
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
				Intent data = new Intent();
				// A cleared field returns an empty string, never null.
				data.putExtra("des", editText.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
