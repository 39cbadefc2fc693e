/*
 * Lists what a presenter can ask of the alarm screen: set its background, fill in text, show
 * toasts, switch dialog layout, change clock icons and close.
 */
package com.taltedex.calendarsimple.mvp.calendaralarm;

import android.graphics.drawable.Drawable;

public interface AlarmView {

	void setWindowBackground(Drawable drawable);

	void showDetail(String note, String description);

	void showToast(String message);

	void close();

	void showItemCount(int count);

	void showContent(String note, String startDate, String summary);

	void showIgnoreText(String text);

	void setDialogMode(boolean isFree, boolean manyAlert);

	void resetView();

	void showFirstClockIcon();

	void showSecondClockIcon();

}
