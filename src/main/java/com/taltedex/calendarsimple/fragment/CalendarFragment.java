/*
 * Hosts the calendar screen: a scrolling month pager with an info panel below it, a one-week strip
 * that appears when the month view scrolls away, a title with the selected month, and a
 * back-to-today button. onCreateView inflates the layout and calls setupCalendarViews, which
 * builds the scroll view and the two-page week flipper, binds the title views through initViews
 * and waits for the first layout to size the info area. Each path that picks a day (month grid,
 * week strip, today button, date picker) writes the shared selectedDate, then refreshes the title,
 * the other calendar view and the info panel date. Scroll callbacks decide which calendar view is
 * visible and whether the title opens the date picker.
 */
package com.taltedex.calendarsimple.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.festival.FestivalProvider;
import com.taltedex.calendarsimple.home.CalendarPager;
import com.taltedex.calendarsimple.home.CalendarScrollView;
import com.taltedex.calendarsimple.home.DateGrid;
import com.taltedex.calendarsimple.home.InfoContainer;
import com.taltedex.calendarsimple.home.MainFrame;
import com.taltedex.calendarsimple.home.MonthFlipper;
import com.taltedex.calendarsimple.prefs.NewsPreferences;
import com.taltedex.calendarsimple.utils.DisplayUtils;
import com.taltedex.calendarsimple.utils.FlipAnimations;
import com.taltedex.calendarsimple.view.picker.DatePickerDialog;
import com.taltedex.calendarsimple.weather.entities.LunarDate;
import com.taltedex.calendarsimple.weather.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarFragment extends Fragment {

	/**
	 * 包含滚动条的日历控件
	 */
	private CalendarScrollView calendarView;
	/**
	 * Month pager inside calendarView; set in setupCalendarViews and kept in step with
	 * selectedDate by updateGridSelection.
	 */
	private CalendarPager calendarGrid;
	// 回到今天按钮
	private ImageView todayButton;
	private TextView monthText;
	private TextView lunarText;

	// 选中的日期
	private Calendar selectedDate = Calendar.getInstance();

	/**
	 * 底部视图容器
	 */
	FrameLayout bottomLayout;

	/**
	 * News page container shown while the info panel is pulled up; onInfoPositionChanged and
	 * hideDatePicker skip it while it is null.
	 */
	FrameLayout pickerLayout;
	/**
	 * Moved to the stored news page when the info panel goes up.
	 */
	TouchPagerLayout pager;

	/**
	 * 返回日历视图
	 */
	LinearLayout backCalendarLayout;

	/**
	 * 周视图日期改变监听器
	 */
	DateGrid.DateChangeListener dateChangeListener = new DateGrid.DateChangeListener() {
		@Override
		public void onDateChanged(Calendar date, boolean fromUser) {
			selectedDate = (Calendar) date.clone();
			updateTitle();
			updateGridSelection();
			updateCalendarDate();
		}

	};

	/**
	 * 月视图日期改变监听器
	 */
	DateGrid.DateChangeListener gridDateChangeListener = new DateGrid.DateChangeListener() {
		@Override
		public void onDateChanged(Calendar date, boolean fromUser) {
			if (calendarView.isAtTop() && fromUser
					&& date.get(Calendar.MONTH) != selectedDate
					.get(Calendar.MONTH)) {
				selectDate(date, true);
			} else {
				selectedDate = (Calendar) date.clone();
				updateTitle();
				updateSelectedView();
				updateCalendarDate();
			}
		}

	};

	/**
	 * 标题栏视图
	 */
	private RelativeLayout titleLayout;
	/**
	 * 日历的基本容器
	 */
	private MainFrame mainFrame;
	/**
	 * 标题栏的高度
	 */
	private int titleHeight;
	/**
	 * 翻页容器
	 */
	private FlingFrameLayout weekLayoutContainer;
	/**
	 * 周的日期行
	 */
	LinearLayout weekDateLayout;
	/**
	 * 翻页视图
	 */
	private MonthFlipper weekViewSwitcher;
	/**
	 * 主界面内容的宽度
	 */
	private int contentWidth;
	/**
	 * 内容视图的高度(去除标题)
	 */
	private int contentHeight;
	/**
	 * 内容视图的高度
	 */
	private int mainFrameHeight;

	/**
	 * Week strip height: week view height plus 6 dp, used for both the flipper and its container.
	 */
	private int layoutHeight;

	/**
	 * Row of weekday names, rebuilt by initWeekHeader and shown and hidden together with the week
	 * strip.
	 */
	LinearLayout weeksLayout;
	/**
	 * 是否可以点击标题选择日期
	 */
	boolean dateClickable = true;
	/**
	 * 每周第一天
	 */
	int firstDayType ;

	/**
	 * 整个日历的根view
	 */
	View rootView;

	/**
	 * 屏幕密度
	 */
	float density;

	/**
	 * 上下文
	 */
	Context context;

	/**
	 * Distance in pixels between the scroll position and the scroll range, in either direction;
	 * the posted runnable reads it when the frame runs, so it sees the latest value.
	 */
	int scrollOffset = 0;

	/**
	 * Reacts to the calendar scroll view: syncs the week date row, shows or hides the today
	 * button, and toggles the news pages and the week strip.
	 */
	private CalendarScrollView.ScrollListener scrollListener = new CalendarScrollView.ScrollListener() {

		@Override
		public void onScrolled(int x, int y, int oldX, int oldY) {

			//滑动的偏移距离
			if(y >= calendarView.getScrollRange()){
				// Example: with a range of 400, y = 450 and y = 350 both give an offset of 50.
				scrollOffset = y - calendarView.getScrollRange();
			}else {
				scrollOffset = calendarView.getScrollRange() - y;
			}

			// 同步周日期行的滚动
			ViewCompat.postOnAnimation(weekDateLayout, new Runnable() {

				@Override
				public void run() {
					// The week date row scrolls only while the offset is within the display-based
					// limit; beyond it the row keeps its last position.
					if (scrollOffset <= DisplayUtils.getWeekDateScrollLimit(getActivity())) {
						weekDateLayout.scrollTo(0, scrollOffset);
					}
				}
			});

			// The today button is considered only up to 33 dp past the scroll range, e.g. 66 px at
			// density 2; further down it is hidden.
			if( y<= calendarView.getScrollRange() + (int)(density * 33)){
				updateTodayButton();
			}else {
				todayButton.setVisibility(View.INVISIBLE);
			}


		}

		@Override
		public void onInfoPositionChanged(boolean isup) {

			// Nothing changes while the news container has not been set.
			if (pickerLayout == null) return;
			NewsPreferences preferences = new NewsPreferences(getActivity());
			// Panel up: the title stops opening the date picker and the news pages appear at the
			// saved page; panel down reverses both and stores that news is hidden.
			if(isup){
				dateClickable = false;
				//将新闻信息显示
				preferences.setShowNews(true);
				int itemId = preferences.getViewpagerPos();
				pager.setCurrentItem(itemId);
				pickerLayout.setVisibility(View.VISIBLE);
				backCalendarLayout.setVisibility(View.VISIBLE);
			}else{
				dateClickable = true;
				preferences.setShowNews(false);
				pickerLayout.setVisibility(View.GONE);
				backCalendarLayout.setVisibility(View.GONE);
			}

		}

		@Override
		public void onWeekVisibilityChanged(boolean isup) {
			// The week strip and its weekday header always change visibility together.
			if(isup){
				weekLayoutContainer.setVisibility(View.VISIBLE);
				weeksLayout.setVisibility(View.VISIBLE);
			}else{
				weeksLayout.setVisibility(View.GONE);
				weekLayoutContainer.setVisibility(View.GONE);
			}
		}

		@Override
		public void onOverScroll(int scrollX, int scrollY, boolean clampedX,
								 boolean clampedY) {
		}

	};

	/**
	 * 今天按钮点击事件
	 */
	View.OnClickListener todayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// At the top the month pager is on screen, so today is picked there; otherwise the
			// week strip flips to today's week with animation.
			if (calendarView.isAtTop()) {
				selectDate(Calendar.getInstance(), true);
			} else {
				selectDateInView(Calendar.getInstance(), true, true);
			}
		}
	};

	/**
	 * 日期点击事件
	 */
	View.OnClickListener monthClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks are ignored while the info panel is pulled up.
			if(!dateClickable){
				return;
			}
			// The picker opens on the current selection; the month is Calendar's 0-based value.
			DatePickerDialog picker = new DatePickerDialog(context,true,
					selectedDate.get(Calendar.YEAR),
					selectedDate.get(Calendar.MONTH),
					selectedDate.get(Calendar.DAY_OF_MONTH) );
			picker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePickerDialog picker) {
					// Same split as the today button: month pager at the top, week strip
					// otherwise.
					if (calendarView.isAtTop()) {
						selectDate(picker.getCalendar(), true);
					} else {
						selectDateInView(picker.getCalendar(), true, true);
					}
				}
			});

			picker.show();
		}
	};

	/**
	 * 初始化视图
	 */
	private void initViews() {
		
		backCalendarLayout = (LinearLayout) rootView
				.findViewById(R.id.back_calendar);


		todayButton = (ImageView) rootView.findViewById(R.id.back_today);
		todayButton.setOnClickListener(todayClickListener);
		monthText = (TextView) rootView.findViewById(R.id.month);

		lunarText = (TextView) rootView.findViewById(R.id.lunar_text);
		// Fills the title before its click listeners are set; updateTitle also refreshes the today
		// button.
		updateTitle();

		monthText.setOnClickListener(monthClickListener);
		// 农历显示
		lunarText.setOnClickListener(monthClickListener);

		// The header follows firstDayType, so setupCalendarViews reads the preference before
		// calling this.
		initWeekHeader(firstDayType);

		// Tapping the back area hides the news pages and scrolls the calendar back to the top.
		backCalendarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideDatePicker();
			}
		});
	}

	private void setupCalendarViews() {
		// Read first: createWeekView and the month pager both use firstDayType.
		firstDayType =readFirstDayType(context);

		titleLayout = (RelativeLayout) rootView
				.findViewById(R.id.title_layout);
		weekDateLayout = (LinearLayout) rootView
				.findViewById(R.id.week_date_layout);

		FrameLayout weekLayout =  (FrameLayout) rootView
				.findViewById(R.id.week_layout);

		calendarView = new CalendarScrollView(context,getFragmentManager());
		// 添加滑动事件监听
		calendarView.setOnScrollChangedListener(scrollListener);

		// 添加到底部容器
		bottomLayout.removeAllViews();
		// Earlier content is cleared first, so calling this again leaves a single calendar in the
		// container.
		bottomLayout.addView(calendarView);

		// Two week pages: the shown one and the one selectDateInView fills before flipping to it.
		weekViewSwitcher = new MonthFlipper(context);
		weekViewSwitcher.addView(this.createWeekView());
		weekViewSwitcher.addView(this.createWeekView());


		layoutHeight = DisplayUtils.getWeekViewHeight(context)+(int)(density*6);

		FrameLayout.LayoutParams viewSwitcherParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, layoutHeight);

		weekLayoutContainer=new FlingFrameLayout(context);

		weekLayoutContainer.removeAllViews();
		// 添加周视图
		weekLayoutContainer.addView(weekViewSwitcher, viewSwitcherParams);
		// Starts hidden; onWeekVisibilityChanged shows it once the month view scrolls away.
		weekLayoutContainer.setVisibility(View.INVISIBLE);

		weekLayoutContainer.setBackgroundResource(R.drawable.shape_corner_down);
		FrameLayout.LayoutParams viewSwitcherParams2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, layoutHeight);
		// 5 dp side margins and a top margin of minus one dp, so the strip sits one dp up over the
		// week layout's top edge.
		viewSwitcherParams2.setMargins((int)(density * 5), - (int)(density), (int)(density * 5), 0);
		weekLayout.removeAllViews();
		weekLayout.addView(weekLayoutContainer, viewSwitcherParams2);

		calendarGrid = (CalendarPager) calendarView.findViewById(12);

		calendarGrid.setParent(calendarView);
		calendarGrid.setFirstDayType(firstDayType);
		calendarGrid.setOnDateChangedListener(gridDateChangeListener);

		// Screen-based width and height until listenForLayout replaces them with measured values.
		updateSizes(mainFrame);

		calendarView.getScrollRange();

		initViews();

		// Registered last; sizes the info area after the first layout pass.
		listenForLayout();

		SharedPreferences prefs = context.getSharedPreferences("last_state", Context.MODE_PRIVATE);
		boolean settingsModeMonth = prefs.getBoolean("month", true);
	}

	/**
	 * Hidden when selectedDate falls on today's day, visible otherwise.
	 */
	private void updateTodayButton(){
		// 判断是否为当天
		if (DateUtils.isSameDay(selectedDate, Calendar.getInstance())) {
			todayButton.setVisibility(View.INVISIBLE);
		} else {
			todayButton.setVisibility(View.VISIBLE);
		}
	}

	private void listenForLayout() {
		titleLayout
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {

								//提取各个项的高度
								if (titleLayout.getHeight() == 0
										|| mainFrame.getHeight() == 0) {
									// Layout passes before both views have a height are skipped,
									// and the listener stays registered until they have one.
									return;
								}

								titleHeight = titleLayout.getHeight();
								contentWidth = mainFrame.getWidth();
								mainFrameHeight = mainFrame.getHeight();

								// removeOnGlobalLayoutListener exists only from API 16; older
								// releases use the old name. Removing the listener makes the
								// sizing run once.
								if (Build.VERSION.SDK_INT < 16) {
									titleLayout
											.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								} else {
									titleLayout
											.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								}

								// Example: a 1800 px main frame and a 150 px title leave 1650 px
								// of content.
								contentHeight = mainFrameHeight - titleHeight;

								// 在完成标题栏的加载后，再刷新其下的布局
								new Handler().post(new Runnable() {
									// Runs after the current layout pass: the info area gets the
									// content height minus the week view height and getWASHeight,
									// then the scroll view is measured to exactly the content size
									// and laid out again.
									@Override
									public void run() {
										// 设置info视图的高度
										calendarView
												.setInfoHeight(contentHeight - DisplayUtils.getWeekViewHeight(context)
														- calendarView.getWASHeight());
										calendarView.measure(
												View.MeasureSpec
														.makeMeasureSpec(
																contentWidth,
																View.MeasureSpec.EXACTLY),
												View.MeasureSpec
														.makeMeasureSpec(
																contentHeight,
																View.MeasureSpec.EXACTLY));
										calendarView.requestLayout();

									}
								});
							}
						});
	}

	/**
	 * 更新日历中的日期
	 */
	private void updateGridSelection() {
		calendarGrid.setSelectedDate(selectedDate);
	}

	/**
	 * 翻页的视图中选择的日期
	 */
	private void updateSelectedView() {
		// Used by the month grid listener: keeps the week strip on the new day without a flip,
		// re-ranging the current page when the day lies outside its week.
		DateGrid currView = (DateGrid) this.weekViewSwitcher.getCurrentView();
		if (currView.containsDate(selectedDate)) {
			currView.setSelected(selectedDate);

		} else {
			Calendar currstartDate = (Calendar) selectedDate.clone();
			// Steps back at most six days to the week's first day; e.g. a Wednesday with Monday
			// first goes back two days.
			while (currstartDate.get(Calendar.DAY_OF_WEEK) != firstDayType) {
				currstartDate.add(Calendar.DAY_OF_YEAR, -1);
			}
			currView.setDateRange(currstartDate, selectedDate);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Call after the first-day preference changes: the new value goes to the month pager, its
	 * header, the weekday row and the visible week page; the other page gets a range when
	 * selectDateInView next flips.
	 */
	public void updateFirstDayType() {
		firstDayType = readFirstDayType(context);
		calendarGrid.setFirstDayType(firstDayType);
		calendarView.refreshHeader(context);
		initWeekHeader(firstDayType);
		Calendar weekStart = (Calendar) selectedDate.clone();
		while (weekStart.get(Calendar.DAY_OF_WEEK) != firstDayType) {
			weekStart.add(Calendar.DAY_OF_YEAR, -1);
		}
		((DateGrid) this.weekViewSwitcher.getCurrentView()).setDateRange(weekStart, selectedDate);
	}
	
	/**
	 * Week page starting at the first day of the week holding selectedDate, with taps going to
	 * dateChangeListener; both flipper pages are made this way, so firstDayType and selectedDate
	 * must be set first.
	 */
	public View createWeekView() {
		final DateGrid view = new DateGrid(context, weekViewSwitcher,DisplayUtils.getCellSize(context));
		view.setBackgroundColor(Color.TRANSPARENT);
		Calendar startDate = (Calendar) selectedDate.clone();
		Calendar endDate = (Calendar) startDate.clone();
		while (startDate.get(Calendar.DAY_OF_WEEK) != firstDayType) {
			startDate.add(Calendar.DAY_OF_YEAR, -1);
		}
		view.setDateRange(startDate, endDate);
		view.setOnDateChange(dateChangeListener);

		return view;
	}

	/**
	 * 隐藏日期日历
	 */
	public void hideDatePicker(){
		if(pickerLayout!=null){
			pickerLayout.setVisibility(View.GONE);
		}
		// News is marked hidden and the calendar view gets the saved news page position back.
		NewsPreferences preferences = new NewsPreferences(getActivity());
		preferences.setShowNews(false);
		calendarView.setViewPagerPos(preferences.getViewpagerPos());

		// The scroll to the top waits for the next animation frame; the today button is updated in
		// the same frame.
		ViewCompat.postOnAnimation(calendarView, new Runnable() {
			@Override
			public void run() {
				calendarView.smoothScrollTo(0, 0);
				updateTodayButton();
			}
		});
	}

	/**
	 * expandInfo, expandInfoPanel and expandInfoDetail differ only in the value passed to
	 * InfoContainer.refresh and do nothing while the scroll view has no info container.
	 */
	public void expandInfo() {

		InfoContainer infoPanel = calendarView
				.getInfoContainer();
		if (infoPanel != null) {
			infoPanel
					.refresh(Integer.MAX_VALUE);
		}
	}

	public void expandInfoPanel() {
		InfoContainer infoPanel = calendarView
				.getInfoContainer();
		if (infoPanel != null) {
			infoPanel
					.refresh(16);
		}
	}

	public void expandInfoDetail() {
		InfoContainer panel = calendarView
				.getInfoContainer();
		if (panel != null) {
			panel
					.refresh(32);
		}
	}

	public void hideInfo() {

		InfoContainer infoPanel = calendarView
				.getInfoContainer();
		if (infoPanel != null) {
			infoPanel
					.refresh(4);
		}
		// Besides the info refresh, the month pages and both week pages reload their marked days.
		refreshDateViews();
	}

	/**
	 * A schedule or birthday was saved or deleted: the day's cards and the marks are read again.
	 */
	public void refreshSchedule() {
		InfoContainer infoPanel = calendarView
				.getInfoContainer();
		if (infoPanel != null) {
			infoPanel
					.refresh(4);
		}
		refreshDateViews();
	}

	/**
	 * Wraps the week strip and scrolls the calendar back to the top on a fast downward fling over
	 * it, while still passing touches to its children.
	 */
	class FlingFrameLayout extends FrameLayout {
		private GestureDetectorCompat gestureDetector;
		private float flingVelocity;
		private float flingDistance;

		public FlingFrameLayout(Context c) {
			super(c);
			setupGesture(c);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// The detector only watches: its result is ignored, so the normal dispatch below runs
			// for each event.
			this.gestureDetector.onTouchEvent(ev);
			return super.dispatchTouchEvent(ev);
		}

		@Override
		public void setBackgroundColor(int color) {
			super.setBackgroundColor(color);
		}

		@Override
		@Deprecated
		public void setBackgroundDrawable(Drawable d) {
			super.setBackgroundDrawable(d);
		}

		private void setupGesture(Context c) {
			this.gestureDetector = new GestureDetectorCompat(
					c, new FlingFrameLayout.FlingListener());
			ViewConfiguration.get(c);//获得视图配置类
			float d = c.getResources().getDisplayMetrics().density;//获得像素密度
			// The minimum fling velocity is scaled by density; the distance threshold is 50 dp,
			// e.g. 150 px at density 3.
			flingVelocity = ViewConfiguration.getMinimumFlingVelocity() * d;//获得fling事件最小速度
			flingDistance = d * 50;
		}

		class FlingListener extends GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
								   float velocityY) {
				// Only a downward fling (positive Y velocity) past both thresholds scrolls; other
				// flings are reported as handled and do nothing.
				if (velocityY > 0) {
					if (velocityY > flingVelocity) {
						if (e2.getY() - e1.getY() > flingDistance) {
							calendarView.smoothScrollTo(0, 0);
							return true;
						}
					}
				}
				return true;
			}
		}
	}

	/**
	 * Rebuilds the month pages and reloads marked days on both week pages; expects the views from
	 * onCreateView.
	 */
	public void refreshDateViews() {
		calendarGrid.resetPages();
		((DateGrid) this.weekViewSwitcher.getCurrentView()).getSpecialDays();
		((DateGrid) this.weekViewSwitcher.getNextView()).getSpecialDays();
	}

	/**
	 * Checks each view for null, so it can be called before the views exist; the month pager
	 * reloads its marks in place instead of resetting its pages.
	 */
	public void refreshSpecialDays(){
		if(calendarGrid != null){
			calendarGrid.loadSpecialDays();
		}
		if (weekViewSwitcher != null) {
			((DateGrid) this.weekViewSwitcher.getCurrentView()).getSpecialDays();
			((DateGrid) this.weekViewSwitcher.getNextView()).getSpecialDays();

		}
	}

	/**
	 * Points the info panel at selectedDate.
	 */
	public void updateCalendarDate() {
		calendarView.setInfoDate(selectedDate);

	}

	public void updateTitle() {
		// Title shows the year and the 1-based month with Chinese unit characters, formatted in
		// the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月");
		monthText.setText(sdf.format(selectedDate.getTime()));

		new FestivalProvider(getContext());
		int iYear = selectedDate.get(Calendar.YEAR);
		// Calendar months are 0-based, so 1 is added for the festival lookups.
		int iMonth = selectedDate.get(Calendar.MONTH) + 1;
		int iDay = selectedDate.get(Calendar.DAY_OF_MONTH);

		// 判断公历节日
		String spDate = "";
		spDate += FestivalProvider.getSolarFestival(iYear, iMonth, iDay);

		// 农历年份
		String spLunarDate = "";
		// Lunar line: any solar festival name, then the Chinese year, the nian string and the
		// lunar month and day.
		String chineseYear = FestivalProvider.getChineseYear(iYear, iMonth, iDay);
		String nian = getString(R.string.nian);
		spLunarDate += chineseYear + nian;
		LunarDate sd = new LunarDate(selectedDate);
		spLunarDate += sd.getLunarMonthDay();

		lunarText.setText(spDate+spLunarDate);
		lunarText.setVisibility(View.GONE);

		updateTodayButton();
	}

	private void updateSizes(ViewGroup container) {
		// Estimates used before layout: screen width minus 50 dp, and screen height minus the
		// status bar.
		contentWidth = DisplayUtils.getScreenWidth(context) - (int)(density*50);
		mainFrameHeight = DisplayUtils.getScreenHeight(context) - DisplayUtils.getStatusBarHeight(context);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Moves the month pager to date. If the pager's selected day is in the same month as
	 * date, only the selection changes. Otherwise the pager slides, backward when date is
	 * before that day. When date is today, the pager day is replaced by date before
	 * these checks.
	 */
	private void selectDate(Calendar date, boolean clicked) {
		Calendar oldCal = this.calendarGrid.getCurrentView().getSelected();
		if (DateUtils.isSameDay(date, Calendar.getInstance())) {
			oldCal = (Calendar) date.clone();
		}
		// 前进与后退不同
		if (DateUtils.isSameMonth(oldCal, date)) {
			// 同一个月内只更新选中日期
			selectedDate = (Calendar) date.clone();
			updateGridSelection();
		} else {
			// Example: pager on 15 March and date 2 April slides forward; date 20 February slides
			// back.
			if (oldCal.after(date)) {
				calendarGrid.slideBackToDate(date, clicked);
			} else {
				calendarGrid.slideToDate(date, clicked);
			}
			selectedDate = (Calendar) date.clone();
		}

		// Both branches end by refreshing the title, the week strip and the info panel.
		updateTitle();
		updateSelectedView();
		updateCalendarDate();
	}

	/**
	 * Moves the week strip to newDate and, through updateGridSelection, the month pager too; when
	 * newDate is outside the shown week, the hidden page is set to newDate's week and flipped in.
	 */
	private void selectDateInView(Calendar newDate, boolean updateInfoPanel,
								  boolean animate) {
		DateGrid currView = (DateGrid) this.weekViewSwitcher.getCurrentView();
		DateGrid nextView = (DateGrid) this.weekViewSwitcher.getNextView();

		// Read before selectedDate changes; it sets the flip direction.
		Calendar oldCal = currView.getSelectedDate();
		selectedDate = (Calendar) newDate.clone();
		updateTitle();
		updateGridSelection();
		if (currView.containsDate(newDate)) {
			currView.setSelected(newDate);
			if (updateInfoPanel) {
				updateCalendarDate();
			}

		} else {
			Calendar startDate = (Calendar) newDate.clone();
			while (startDate.get(Calendar.DAY_OF_WEEK) != firstDayType) {
				startDate.add(Calendar.DAY_OF_YEAR, -1);
			}
			nextView.setDateRange(startDate, newDate);
			if (animate) {
				// Later dates flip forward, earlier or equal ones backward.
				if (newDate.after(oldCal)) {
					this.weekViewSwitcher.setInAnimation(FlipAnimations.nextIn);
					this.weekViewSwitcher.setOutAnimation(FlipAnimations.nextOut);
				} else {
					this.weekViewSwitcher.setInAnimation(FlipAnimations.previousIn);
					this.weekViewSwitcher.setOutAnimation(FlipAnimations.previousOut);
				}
				this.weekViewSwitcher.startFlip(new Runnable() {

					@Override
					public void run() {
						// The info panel changes only after the flip finishes.
						if (updateInfoPanel) {
							updateCalendarDate();
						}
					}
				});
			} else {
				// Without animation the info panel is updated whatever updateInfoPanel says.
				this.weekViewSwitcher.flipNext();
				updateCalendarDate();

			}
		}
	}

	/**
	 * firstDayType Calendar.MONDAY gives a Monday-first header; any other value gives Sunday
	 * first. Equal weights split the row into seven equal cells.
	 */
	private void initWeekHeader(int firstDayType) {
		String[] weekName = { "日", "一", "二", "三", "四", "五", "六" };

		if (firstDayType == Calendar.MONDAY) {
			weekName = new String[] { "一", "二", "三", "四", "五", "六", "日" };
		}

		weeksLayout = (LinearLayout) rootView.findViewById(R.id.weeks);
		weeksLayout.removeAllViews();

		for (int i = 0; i < weekName.length; i++) {
			TextView dateName = new TextView(context);
			dateName.setIncludeFontPadding(false);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			p.weight = 0.1f;
			// 15 in scaled pixels, the default unit of setTextSize.
			dateName.setTextSize(15);
			dateName.setText(weekName[i]);

			Resources resources = getResources();
			dateName.setTextColor(resources.getColor(R.color.title_bar_background));
			dateName.setLayoutParams(p);
			dateName.setGravity(Gravity.CENTER);

			weeksLayout.addView(dateName);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context and density are set here, before onCreateView uses them.
		context = getActivity();
		density = getResources().getDisplayMetrics().density;
	}

	/**
	 * Stored value 0, which is also the default when nothing is stored, means Monday first; any
	 * other value means Sunday first.
	 */
	private int readFirstDayType(Context context) {
		int firstDayType = Calendar.SUNDAY;
		SharedPreferences sharedPreferences = context.getSharedPreferences("first_day", Context.MODE_PRIVATE); //私有数据
		int selectedType = sharedPreferences.getInt("first_day", 0);
		if(selectedType==0){
			firstDayType =  Calendar.MONDAY;
		}else{
			firstDayType =  Calendar.SUNDAY;
		}
		return firstDayType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated without attaching; setupCalendarViews needs rootView, mainFrame and
		// bottomLayout set first.
		rootView = inflater.inflate(R.layout.my_list_layout, container, false);
		mainFrame = (MainFrame) rootView.findViewById(R.id.main_frame);
		bottomLayout = (FrameLayout) mainFrame
				.findViewById(R.id.bottom_layout);


		setupCalendarViews();

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the page becomes invisible, the title views are bound again and the title is
		// refreshed from selectedDate.
		if (!isVisibleToUser) {
			initViews();
		}
	}
}
