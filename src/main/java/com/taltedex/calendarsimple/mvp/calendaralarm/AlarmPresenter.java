/*
 * Lists the actions the alarm screen forwards: setup, intent handling, three button clicks and
 * teardown.
 */
package com.taltedex.calendarsimple.mvp.calendaralarm;

import android.content.Intent;

/**
 * 闹铃Presenter
 */
public interface AlarmPresenter {

	void init();

	void handleNewIntent(Intent intent);

	void onNoteClick();

	void onDelayClick();

	void onIgnoreClick();

	void handleIntent(Intent intent);

	void onDestroy();

}
