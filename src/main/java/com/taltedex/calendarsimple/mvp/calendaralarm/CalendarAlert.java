/*
 * Shows the alarm dialog Activity and implements AlarmView so that AlarmPresenterImpl can drive
 * it. onCreate builds the presenter, sets window flags so the dialog turns the screen on and shows
 * over the lock screen, inflates the layout and then hands the start intent to the presenter.
 * Clicks and later intents are forwarded to the presenter, which answers by calling the AlarmView
 * methods that fill in the view fields. The view fields are only usable after initViews has run in
 * onCreate.
 */
package com.taltedex.calendarsimple.mvp.calendaralarm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltedex.calendarsimple.R;

/**
 * 日历闹铃
 *
 */
public class CalendarAlert extends Activity implements View.OnClickListener, AlarmView {

	RelativeLayout dialogLayout;
	RelativeLayout delayLayout;
	RelativeLayout ignoreLayout;
	RelativeLayout secondClockLayout;
	TextView numText;
	TextView noteText;
	TextView startDateText;
	TextView summaryText;
	ImageView blurBackground;
	TextView delayText;
	TextView ignoreText;
	ImageView firstClockIcon;
	ImageView secondClockIcon;

	AlarmPresenter presenter;
	private Toast toast;

	@Override
	public void showItemCount(int count) {
		// Builds the count line from a fixed prefix, the number and a string resource; for
		// example, 3 gives the prefix, then "3", then the item_alarm text.
		numText.setText("您有" + count + getString(R.string.item_alarm));
	}

	@Override
	public void showContent(String note, String startDate, String summary) {
		noteText.setText(note);
		startDateText.setText(startDate);
		summaryText.setText(summary);
	}

	@Override
	public void showIgnoreText(String text) {
		ignoreText.setText(text);
	}

	@Override
	public void showFirstClockIcon(){

		firstClockIcon.setBackgroundResource(R.drawable.weather0);

	}


	@Override
	public void showSecondClockIcon(){

		secondClockIcon.setBackgroundResource(R.drawable.weather0);

	}

	@Override
	public void setDialogMode(boolean isFree, boolean manyAlert) {

		if(isFree){
			delayText.setTextColor(Color.parseColor("#ffffff"));
		}else{
			delayText.setTextColor(Color.parseColor("#ffffff"));
		}

		// When several alerts are shown, the dialog gets a fixed height of 350 dp with 33 dp side
		// margins, converted to pixels by screen density. At density 2.0 that is 700 px high with
		// 66 px margins, and the dialog is centred. The blur image is shown only in this mode.
		if (manyAlert) {

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (int)(350 * getResources().getDisplayMetrics().density));
			params.rightMargin = params.leftMargin = (int) (33 * getResources().getDisplayMetrics().density);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			dialogLayout.setLayoutParams(params);

			blurBackground.setVisibility(View.VISIBLE);

		} else {
			blurBackground.setVisibility(View.GONE);
		}

	}

	@Override
	public void setWindowBackground(Drawable drawable) {
		getWindow().setBackgroundDrawable(drawable);
	}

	@Override
	public void showToast(String message) {
		// One Toast is kept and reused, so a new message replaces the text of the toast on screen
		// instead of queuing another.
		if (toast == null) {
			toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	@Override
	public void showDetail(String title, String message) {
	}

	@Override
	public void close() {
		finish();
	}

	@Override
	public void resetView() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The presenter is created and initialised before the window is set up, so it exists
		// before any AlarmView call.
		presenter = new AlarmPresenterImpl(this, this);
		presenter.init();

		// Window features have to be requested before setContentView, and the flags let the alert
		// wake the screen and appear over the lock screen.
		this.requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_calendar_alert_layout);

		// Views are looked up before the intent is handled, so any AlarmView call made while the
		// intent is processed finds its fields set.
		initViews();

		presenter.handleIntent(getIntent());
	}

	private void initViews() {

		blurBackground = (ImageView) findViewById(R.id.blurBg);

		secondClockLayout =  (RelativeLayout) findViewById(R.id.second_clock_layout);
		// The second clock block is made visible on every start, whatever the layout declares.
		secondClockLayout.setVisibility(View.VISIBLE);
		firstClockIcon = (ImageView) findViewById(R.id.first_clock_icon);
		secondClockIcon = (ImageView) findViewById(R.id.second_clock_icon);
		firstClockIcon.setOnClickListener(this);
		secondClockIcon.setOnClickListener(this);

		numText = (TextView) findViewById(R.id.num);
		noteText = (TextView) findViewById(R.id.note);
		noteText.setOnClickListener(this);
		startDateText = (TextView) findViewById(R.id.start_date);
		summaryText = (TextView) findViewById(R.id.summary);

		dialogLayout = (RelativeLayout) findViewById(R.id.dialog_layout);
		delayLayout = (RelativeLayout) findViewById(R.id.delay_layout);
		delayLayout.setOnClickListener(this);

		ignoreLayout = (RelativeLayout) findViewById(R.id.ignore_layout);
		ignoreLayout.setOnClickListener(this);

		delayText = (TextView) findViewById(R.id.delay);
		// The delay label is set from a string resource here, not by the presenter.
		delayText.setText(R.string.tuichiwufenzhong);
		ignoreText = (TextView) findViewById(R.id.ignore);

	}

	@Override
	public void onClick(View v) {

		// Only the note, delay and ignore ids are dispatched; other registered views, such as the
		// clock icons, reach no case and do nothing.
		switch (v.getId()) {
			case R.id.note:
				presenter.onNoteClick();
				break;
			case R.id.delay_layout:
				presenter.onDelayClick();
				break;
			case R.id.ignore_layout:
				presenter.onIgnoreClick();
				break;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent replaces the stored intent, so the following getIntent and any later calls see
		// the new alarm and not the one that started the Activity.
		setIntent(intent);
		presenter.handleNewIntent(getIntent());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The presenter is told after the Activity's own teardown.
		presenter.onDestroy();
	}

}
