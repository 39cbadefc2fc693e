/*
 * Lists what the presenter may ask of the schedule preview screen: filling in text, showing or
 * hiding optional rows, setting the complete and countdown states, opening choice dialogs, showing
 * toasts, and starting the editor or setting a result.
 */
package com.taltedex.calendarsimple.mvp.schedulepreview;

import android.content.Intent;

import java.util.List;

public interface ScheduleView {

	
	/**
	 * 设置presenter
	 * @param presenter
	 */
	void setPresenter(SchedulePresenter presenter);
	
	void showToast(String toast);
	
	void showAlarms(List<ReminderItem> items);
	
	void setTitleText(String title);

	void setContent(String content);
	
	void setDescription(String description);
	
	void hideType();
	
	void showType(String type);

	void enableCountdown();

	void hideCountdownArrow();

	void disableCountdown();
	
	void setTime(String text);
	
	void showEditButton();

	void showDeleteButton();
	
	void showChoiceDialog(String title, String message,
			String[] items, int checkedItem);
	
	void hideDescription();
	
	void showRepeat(String text);
	
	void hideRepeat();
	
	void showRepeatDialog(String[] text, int checkedItem);
	
	void showCompleteMarked();
	
	void setCountdownNone();
	
	void hideComplete();
	
	void showCompleteUnmarked();
	
	void startScheduleEdit(Intent intent);
	
	void setResultIntent(int resultCode, Intent intent);
	
    /**
     * Has the same signature as Activity.finish, so an Activity that implements this interface
     * needs no extra method.
     */
    void finish();

    void reset();

}
