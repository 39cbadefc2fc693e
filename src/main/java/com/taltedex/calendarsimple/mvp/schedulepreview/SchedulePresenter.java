/*
 * Declares the calls the schedule preview presenter receives: user actions, dialog answers, a
 * schedule update intent and several result callbacks, which SchedulePreviewPresenter all answers
 * by reloading the schedule.
 */
package com.taltedex.calendarsimple.mvp.schedulepreview;

import android.content.Intent;

/**
 * 日程预览的操作
 */
public interface SchedulePresenter {

	void edit();

	void openDetail();

	void openLocation();

	void openFollowers();

	void delete();

	void toggleComplete();

	void toggleCountdown();

	void onCountdownArrowClick();

	void share();

	void onScheduleUpdate(Intent intent);

	void onRequestCode1Result();

	void onRequestCode10Result();

	void onScheduleEdited();

	void onRequestCode134Result();

	void onChoiceConfirmed(int which);

	void onRepeatOptionSelected(int which);
}
