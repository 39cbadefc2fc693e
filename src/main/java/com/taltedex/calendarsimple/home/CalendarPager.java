/*
 * Builds the month panel as a RelativeLayout holding a MonthFlipper with two MonthView pages,
 * sized to the month height plus 33 dp. Most calls act on the page the flipper currently shows;
 * settings such as the first weekday, the date listener and special days go to both pages, so
 * whichever page is flipped in already matches. slideToDate and slideBackToDate load the target
 * date into the hidden page, then flip to it either with a 500 ms horizontal slide or at once. A
 * touch-down asks the parent CalendarScrollView to stop intercepting until releaseParentTouch is
 * called.
 */
package com.taltedex.calendarsimple.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.util.StatusBarUtils;

import java.util.Calendar;

/**
 * 主页面的UI布局
 * 
 */
public class CalendarPager extends RelativeLayout {
	/**
	 * Holds exactly two pages, added in setupFlipper, so one can be shown while the other is
	 * prepared.
	 */
	private MonthFlipper flipper;
	private int firstDayType;
	private int maxHeight;
	/**
	 * Month height plus 33 dp; at density 3 that adds 99 px. It is the flipper's fixed height.
	 */
	private int panelHeight;
	private float density;
	/**
	 * Set through setParent; releaseParentTouch uses it without a null check, so setParent must be
	 * called first.
	 */
	private CalendarScrollView parent;

	/**
	 * Each animation shifts by the view's own width. The next pair moves the incoming page in from
	 * the right (1 to 0) and pushes the outgoing page left (0 to -1); the prev pair mirrors this.
	 * Durations are set just before each flip.
	 */
	TranslateAnimation nextInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
	TranslateAnimation nextOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
	TranslateAnimation prevInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
	TranslateAnimation prevOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);

	public CalendarPager(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Refreshes special days on both pages; does nothing while the flipper is not yet built.
	 */
	public void loadSpecialDays() {
		if (flipper != null) {
			MonthView currentView = (MonthView) flipper.getCurrentView();
			currentView.getSpecialDays();
			((MonthView) flipper.getNextView()).getSpecialDays();
		}
	}

	/**
	 * createPage reads the flipper field, so the flipper is assigned before either page is
	 * created.
	 */
	private void setupFlipper(Context context) {
		flipper = new MonthFlipper(context);
		flipper.addView(createPage());
		flipper.addView(createPage());
		flipper.getCurrentView().requestFocus();
		flipper.setBackgroundColor(Color.TRANSPARENT);
		LayoutParams flipperLP = new LayoutParams(LayoutParams.MATCH_PARENT, panelHeight);
		addView(flipper, flipperLP);
		setBackgroundResource(R.drawable.shape_corner_down);

	}

	public MonthView getCurrentView() {
		return (MonthView) flipper.getCurrentView();
	}

	public int getFirstDayType() {
		return firstDayType;
	}

	public int getLineHeight() {
		return ((MonthView) flipper.getCurrentView()).getLineHeight();
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	/**
	 * Returns the same value as getLineHeight.
	 */
	public int getMinHeight() {
		return ((MonthView) flipper.getCurrentView()).getLineHeight();
	}

	public MonthView getNextView() {
		return (MonthView) flipper.getNextView();
	}


	public Calendar getSelectedDate() {
		return ((MonthView) flipper.getCurrentView()).getSelected();
	}

	/**
	 * Scroll offset compared against scrollY in CalendarScrollView to report week visibility,
	 * based on a page height split into six rows. With marginTop 10, height 600, lineHeight 90 and
	 * currentLine 2: 10 - (100 - 90) + 2 * (90 + 10) = 200.
	 */
	public int getWeekThresHold() {
		MonthView currentView = (MonthView) flipper.getCurrentView();
		return currentView.getMarginTop() - (currentView.getHeight() / 6 - getLineHeight()) + currentView.getCurrentLine() * (getLineHeight() + currentView.getMarginTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN triggers the request, and only once a parent has been set.
		if (event.getAction() == MotionEvent.ACTION_DOWN && parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		// 其实是没有拦截的，只是提前通知下父View MotionEvent 说点什么先，而不是等到下方承巢View滚动后再通知父View
		return false;
	}

	/**
	 * Each new page starts on today's date with the current firstDayType, so init must set
	 * firstDayType before pages are built.
	 */
	public View createPage() {
		MonthView monthView = new MonthView(getContext(), flipper);
		monthView.setParent(this);
		monthView.setup(Calendar.getInstance(), firstDayType, StatusBarUtils.getMonthHeight(getContext()));
		monthView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return monthView;
	}

	/**
	 * Same work as loadSpecialDays but without the null check, so the flipper must already exist.
	 */
	public void resetPages() {
		((MonthView) flipper.getCurrentView()).getSpecialDays();
		((MonthView) flipper.getNextView()).getSpecialDays();
	}

	public void setFirstDayType(int type) {
		firstDayType = type;
		((MonthView) flipper.getCurrentView()).setFirstDayType(type);
		((MonthView) flipper.getNextView()).setFirstDayType(type);
	}

	public void setOnDateChangedListener(DateGrid.DateChangeListener onDateSetListener) {
		((MonthView) flipper.getCurrentView()).setOnDateChangedListener(onDateSetListener);
		((MonthView) flipper.getNextView()).setOnDateChangedListener(onDateSetListener);
	}

	/**
	 * Undoes the request made on ACTION_DOWN.
	 */
	public void releaseParentTouch() {
		parent.requestDisallowInterceptTouchEvent(false);
	}

	public void setParent(CalendarScrollView box) {
		parent = box;
	}

	public void setSelectedDate(Calendar month) {
		((MonthView) flipper.getCurrentView()).setSelected(month);
	}

	/**
	 * Runs the same flipNext as slideToDate; only the left-to-right animation pair makes it look
	 * like a backward move. The calendar is passed to update twice.
	 */
	public void slideBackToDate(Calendar calendar, boolean forceUpdate) {
		getNextView().update(getContext(), calendar, calendar);
		if (forceUpdate) {
			prevInAnim.setDuration(500);
			prevOutAnim.setDuration(500);
			flipper.setInAnimation(prevInAnim);
			flipper.setOutAnimation(prevOutAnim);
			flipper.flipNext();
		} else {
			flipper.flipWithoutAnimation();
		}
	}

	/**
	 * The target page is loaded before the flip so the incoming page already shows the new date
	 * when the animation starts.
	 */
	public void slideToDate(Calendar calendar, boolean forceUpdate) {
		getNextView().update(getContext(), calendar, calendar);
		if (forceUpdate) {
			nextInAnim.setDuration(500);
			nextOutAnim.setDuration(500);
			flipper.setInAnimation(nextInAnim);
			flipper.setOutAnimation(nextOutAnim);
			flipper.flipNext();
		} else {
			flipper.flipWithoutAnimation();
		}
	}

	/**
	 * A stored 0, or no stored value, gives Calendar.MONDAY; any other value gives
	 * Calendar.SUNDAY.
	 */
	private int readFirstDay(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("first_day", Context.MODE_PRIVATE);
		int first = prefs.getInt("first_day", 0);
		if (first == 0) {
			return Calendar.MONDAY;
		} else {
			return Calendar.SUNDAY;
		}
	}

	/**
	 * Density must be read before panelHeight, and firstDayType before setupFlipper, because both
	 * later steps use those values.
	 */
	@SuppressLint("NewApi")
	private void init(Context context) {
		setId(12);
		setBackgroundColor(Color.parseColor("#ffffff"));
		density = getContext().getResources().getDisplayMetrics().density;
		firstDayType = readFirstDay(context);
		panelHeight = StatusBarUtils.getMonthHeight(context) + (int) (33 * density);
		maxHeight = panelHeight;
		setupFlipper(context);
	}
	
}
