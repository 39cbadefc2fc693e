/*
 * Hosts ScheduleEditFragment and sends the title bar's cancel and save buttons, the delete button
 * and the back key to its onBack, onSave and onDelete. On first creation the fragment is added.
 * After a recreation it is looked up in the container again rather than added a second time. The
 * fragment reports through onResult whether there are unsaved changes, and that result turns the
 * save button on or off.
 */
package com.taltedex.calendarsimple.schedule;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.fragment.BaseFragment;

/**
 * 编辑日程：承载 ScheduleEditFragment，标题栏的取消、删除、保存交给它。
 */
public class ScheduleActivity extends AppCompatActivity implements BaseFragment.ResultCallback {

	ScheduleEditFragment fragment;
	TextView saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_activity);
		if (savedInstanceState == null) {
			fragment = new ScheduleEditFragment();
			// commitNow attaches the fragment at once, unlike commit, so the delete button and the
			// title below can already read its state.
			getSupportFragmentManager().beginTransaction().add(R.id.schedule_container, fragment).commitNow();
		} else {
			fragment = (ScheduleEditFragment) getSupportFragmentManager().findFragmentById(R.id.schedule_container);
		}
		findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.onBack();
			}
		});
		saveButton = (TextView) findViewById(R.id.title_right_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.onSave();
			}
		});
		View deleteButton = findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.onDelete();
			}
		});
		// An existing schedule shows the delete button and the "编辑日程" title. A null schedule or a
		// new one hides delete and shows "新建日程".
		deleteButton.setVisibility(fragment.schedule != null && !fragment.isNewSchedule() ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.title_center_text)).setText(
				fragment.schedule != null && !fragment.isNewSchedule() ? "编辑日程" : "新建日程");
	}

	@Override
	public void onBackPressed() {
		fragment.onBack();
	}

	/**
	 * 3：有未保存的修改，2：没有
	 */
	@Override
	public void onResult(int requestCode, int resultCode, String json) {
		// saveButton is null until onCreate has assigned it, so a result that arrives earlier is
		// ignored.
		if (saveButton != null) {
			saveButton.setEnabled(resultCode == 3);
		}
	}
}
