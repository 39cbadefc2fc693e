/*
 * Shows the user's schedules as a scrolling list of days, and in birthday-list mode also reminder
 * days such as birthdays and memorials; the list grows in 90-day blocks. The first load runs in
 * LoadScheduleTask. A pull at either edge goes through onRefresh, RefreshDelayRunnable and
 * RefreshUiRunnable, which call loadMoreDayItems to widen the window bounded by pastCalendar and
 * futureCalendar. queryEventsInRange fetches, adjusts and sorts events, createDayItems scans
 * reminder days one day at a time, and mergeDayItems combines both into DayItems. Update
 * broadcasts remember the top visible date, re-query the loaded span through reload and then
 * scroll back to that date.
 */
package com.taltedex.calendarsimple.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.taltedex.calendarsimple.AllEdit;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.birthday.activity.EditBirthdayActivity;
import com.taltedex.calendarsimple.birthday.activity.EditMemorialActivity;
import com.taltedex.calendarsimple.schedule2.ScheduleAlarmHelper;
import com.taltedex.calendarsimple.schedule2.ScheduleDao;
import com.taltedex.calendarsimple.event.Event;
import com.taltedex.calendarsimple.entity.DayItem;
import com.taltedex.calendarsimple.model.DayScheduleLoader;
import com.taltedex.calendarsimple.model.EventRecord;
import com.taltedex.calendarsimple.model.ReminderRecord;
import com.taltedex.calendarsimple.prefs.CalendarPreferences;
import com.taltedex.calendarsimple.util.DateUtil;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.view.swipe2refresh.RefreshDirection;
import com.taltedex.calendarsimple.view.swipe2refresh.SwipeRefreshLayout;
import com.taltedex.calendarsimple.weather.task.LoadingTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ScheduleList extends AppCompatActivity
		implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * UI
	 */
	SwipeRefreshLayout refreshLayout;
	private RelativeLayout backButton;
	ScheduleAdapter scheduleAdapter;
	private RecyclerView recyclerView;

	private ScheduleDao scheduleRepository;
	private TextView addScheduleButton;

	TextView noScheduleText;

	private RelativeLayout titleLayout;
	private TextView titleText;

	private TextView backTodayButton;

	/**
	 * todayCalendar is fixed when initData runs and is the day that scrollToToday and the
	 * back-to-today button look for; baseCalendar is the origin that both load windows start from.
	 */
	private Calendar todayCalendar;
	/**
	 * pastCalendar and futureCalendar are the outer edges of the loaded window. The next past load
	 * ends the day before pastCalendar and moves it back 90 days, and the next future load starts
	 * at futureCalendar and moves it forward 90 days.
	 */
	private Calendar pastCalendar;
	private Calendar baseCalendar;
	private Calendar futureCalendar;
	/**
	 * True from onPreExecute until onPostExecute finishes; reload checks it to defer a reload
	 * while a task is running.
	 */
	private boolean isLoading = false;

	/**
	 * dayItems is the list given to the adapter, so it is only ever changed in place with clear
	 * and addAll. scheduleEvents holds the events of the loaded span, and birthdayDayItems holds
	 * the reminder days found so far.
	 */
	List<DayItem> dayItems = new ArrayList<DayItem>();
	List<Event> scheduleEvents = new ArrayList<Event>();
	ArrayList<DayItem> birthdayDayItems = new ArrayList<DayItem>();

	/**
	 * 日程更新接受者
	 */
	ScheduleReceiver updateReceiver =
			new ScheduleReceiver();

	LinearLayoutManager layoutManager;
	/**
	 * Nothing in this class reassigns it; it is compared against its initial value to choose the
	 * empty-list message.
	 */
	String categoryFilter = "全部";

	/**
	 * 加载数据开始点
	 */
	Calendar loadBoundary = Calendar.getInstance();
	/**
	 * rangeStart and rangeEnd span everything queried so far, and reloadEvents re-queries exactly
	 * this span.
	 */
	Calendar rangeStart = Calendar.getInstance();
	Calendar rangeEnd = Calendar.getInstance();
	/**
	 * Counts the 90-day reminder pages scanned; a full rescan in createDayItems covers 90 times
	 * this many days.
	 */
	int loadedPages = 0;
	/**
	 * Set by ScheduleReceiver and used once by the next onPostExecute, which scrolls to
	 * selectedDate and then clears the flag.
	 */
	boolean needScrollToSelected = false;
	Calendar selectedDate = Calendar.getInstance();


	/**
	 * 偏好设置
	 */
	CalendarPreferences settings;
	boolean birthdayList = false;

	/**
	 * Receives message 100 from the retry thread in reload. The no-argument Handler is bound to
	 * the thread that builds the activity, so reloadList runs on that thread.
	 */
	Handler switchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				boolean update = msg.getData().getBoolean("isSwitch");
				reloadList(update);
			}
		}
	};

	/**
	 * Registers for schedule and birthday update broadcasts, which onDestroy undoes, then sets
	 * every window calendar to the same instant and starts the first load.
	 */
	private void initData() {
		//注册日程更新接收者
		IntentFilter updateFilter = new IntentFilter();
		updateFilter.addAction("com.taltedex.calendarsimple.action.schedule.update");
		updateFilter.addAction("com.taltedex.calendarsimple.action.birthday.update");
		registerReceiver(updateReceiver, updateFilter);

		// Cloning one instant makes the first past load end exactly where the first future load
		// starts; rangeStart begins here and each past load pushes it back.
		baseCalendar = Calendar.getInstance();
		pastCalendar = (Calendar) baseCalendar.clone();
		futureCalendar = (Calendar) baseCalendar.clone();
		todayCalendar = (Calendar) baseCalendar.clone();
		rangeStart = (Calendar) baseCalendar.clone();
		scheduleRepository = new ScheduleDao(ScheduleList.this);
		// The first load shows the spinner, and with showLoading true doInBackground ignores its
		// Boolean argument and loads the first future block.
		if (!isLoading){
			// 异步加载日程列表
			LoadScheduleTask newTask = new LoadScheduleTask(ScheduleList.this, true);
			newTask.execute(false);
		}

	}

	// 初始化View
	private void initViews() {
		noScheduleText = (TextView) findViewById(R.id.no_text);
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		titleText = (TextView) findViewById(R.id.title_text_button);
		if (birthdayList) {
			titleText.setText("全部列表");
		} else {
			titleText.setText(R.string.schedule_list);
		}

		backButton = (RelativeLayout) findViewById(R.id.left_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
			}
		});

		backTodayButton = (TextView) findViewById(R.id.back_today);
		backTodayButton.setVisibility(View.GONE);
		backTodayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToToday();
			}
		});

		addScheduleButton = (TextView) findViewById(R.id.add_schedule);
		addScheduleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addSchedule = new Intent(ScheduleList.this, AllEdit.class);
				addSchedule.putExtra("starttime", Calendar.getInstance().getTimeInMillis());
				addSchedule.putExtra("hasBirthList", birthdayList);
				startActivity(addSchedule);
				overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
			}
		});

		RelativeLayout noScheduleLayout = (RelativeLayout) findViewById(R.id.no_schedule_layout);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresher);
		// BOTH allows pulls at the top and the bottom; onRefresh is told which edge was pulled.
		refreshLayout.setDirection(RefreshDirection.BOTH);
		refreshLayout.setColorSchemeColors(Color.parseColor("#dc3c3c"), Color.parseColor("#dc3c3c"));
		refreshLayout.setOnRefreshListener(this);

		scheduleAdapter = new ScheduleAdapter(ScheduleList.this, dayItems);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(ScheduleList.this));
		recyclerView.setAdapter(scheduleAdapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				updateBackTodayVisibility();
			}
		});

		// An EventRecord opens the schedule. A ReminderRecord opens the memorial editor when
		// isMemorial() is true and the birthday editor otherwise.
		scheduleAdapter.setOnItemClickListener(new ScheduleAdapter.OnItemClickListener() {

			@Override
			public boolean onItemLongClick(int position) {
				return false;
			}

			@Override
			public void onItemClick(int position) {
				Object clicked = scheduleAdapter.getItem(position);
				if (clicked != null) {
					if (clicked instanceof EventRecord) {
						EventRecord event = (EventRecord) clicked;
						openSchedule(event);
						StatService.onEvent(ScheduleList.this, "日程列表点击日程", "日程列表点击日程");
					} else if (clicked instanceof ReminderRecord) {
						ReminderRecord item = (ReminderRecord) clicked;
						Intent intent;
						if (item.isMemorial()) {
							StatService.onEvent(ScheduleList.this, "日程列表点击纪念日", "日程列表点击纪念日");
							intent = new Intent(ScheduleList.this, EditMemorialActivity.class);
							intent.putExtra("isFromBirthdayList", true);
						} else {
							StatService.onEvent(ScheduleList.this, "日程列表点击生日", "日程列表点击生日");
							intent = new Intent(ScheduleList.this, EditBirthdayActivity.class);
						}
						intent.putExtra("id", item.getId());
						startActivity(intent);
					}
				}
			}
		});
		layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
	}

	/**
	 * 跳转到当天
	 */
	public void scrollToToday() {
		// The list scrolls only for a non-negative position, but the statistics event is logged
		// either way.
		int position = scheduleAdapter.getPositionForDate(todayCalendar);
		if (position >= 0) {
			layoutManager.scrollToPositionWithOffset(position, 0);
			backTodayButton.setVisibility(View.GONE);
		}
		StatService.onEvent(ScheduleList.this, "日程列表回今天", "日程列表回今天");
	}

	/**
	 * Records the date of the row at layoutManager.findFirstVisibleItemPosition(). After the reload triggered by
	 * ScheduleReceiver, onPostExecute scrolls back to that date. A null item clears
	 * needScrollToSelected so no scroll happens.
	 */
	public void updateSelectedDate() {
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				// Deferred with post. An item that is neither an EventRecord nor a ReminderRecord
				// leaves selectedDate and needScrollToSelected unchanged.
				int position = layoutManager.findFirstVisibleItemPosition();
				if (position >= 0 && scheduleAdapter != null && scheduleAdapter.getItemCount() > position) {
					Object object = scheduleAdapter.getItem(position);
					if (object == null) {
						needScrollToSelected = false;
						return;
					}
					if (object instanceof EventRecord) {
						EventRecord event = (EventRecord) object;
						selectedDate.setTimeInMillis(event.getStartTime());
					} else if (object instanceof ReminderRecord) {
						ReminderRecord record = (ReminderRecord) object;
						selectedDate.setTimeInMillis(record.getDayStart());
					}
				}
			}
		});
	}

	/**
	 * The button shows only when today is among the loaded days and the day at layoutManager.findFirstVisibleItemPosition()
	 * is not today.
	 */
	public void updateBackTodayVisibility() {
		// Posted to the caller's thread; every caller shown here (onScrolled, onPostExecute,
		// RefreshUiRunnable) runs on the UI thread.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				boolean containsToday = false;
				if (dayItems != null && dayItems.size() > 0) {
					for (int i = 0; i < dayItems.size(); i++) {
						DayItem item = dayItems.get(i);
						if (DateUtil.isSameDay(item.date, todayCalendar)) {
							containsToday = true;
							break;
						}
					}
				}
				if (!containsToday) {
					backTodayButton.setVisibility(View.GONE);
				} else {
					int position = layoutManager.findFirstVisibleItemPosition();
					if (position < 0) {
						position = 0;
					}
					// Maps the adapter row to its day by counting each DayItem as one row plus one
					// row per item. Example: with day A (2 items) and day B (3 items), row 4
					// becomes 3 after A's header; 3 is not below 2, so it becomes 1; at B it
					// becomes 0, which is below 3, so the row is B. A row past the end leaves item
					// on the last day.
					DayItem item = null;
					for (int i = 0; i < dayItems.size(); i++) {
						item = dayItems.get(i);
						if (position == 0) {
							break;
						}
						position--;
						if (position < item.items.size()) {
							break;
						}
						position -= item.items.size();
					}
					if (item != null) {
						if (DateUtil.isSameDay(item.date, todayCalendar)) {
							backTodayButton.setVisibility(View.GONE);
						} else {
							backTodayButton.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}

	/**
	 * 重新加载日程数据
	 */
	public void reloadEvents() {
		// Re-queries the whole loaded span, not just the last block. Reminder days are rebuilt by
		// a forward rescan of loadedPages times 90 days starting at rangeStart.
		scheduleEvents.clear();
		scheduleEvents.addAll(queryEventsInRange(rangeStart, rangeEnd));
		if (birthdayList) {
			birthdayDayItems.clear();
			birthdayDayItems.addAll(createDayItems(true, false));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_list);
		StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.main_color));
		settings = new CalendarPreferences(this);
		// Only the presence of the birthdayList extra matters, not its value; it is saved to
		// settings so that ScheduleReceiver can read it back.
		if (getIntent() != null) {
			if (getIntent().hasExtra("birthdayList")) {
				birthdayList = true;
			}
		}
		settings.setHasBirthList(birthdayList);

		// initViews must run first, because initData starts a task whose constructor and
		// onPostExecute use the views and adapter that initViews creates.
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initData.
		unregisterReceiver(updateReceiver);

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		titleLayout.setVisibility(View.VISIBLE);
		super.onResume();
	}

	/**
	 * 重新载入列表数据，更新列表
	 */
	private void reloadList(boolean isSwitch) {
		// Hides the empty view up front; onPostExecute shows it again if the result is empty.
		// showLoading false keeps the spinner hidden and makes doInBackground rebuild the current
		// span instead of loading a new block.
		findViewById(R.id.no_schedule_layout).setVisibility(View.GONE);
		LoadScheduleTask newTask = new LoadScheduleTask(ScheduleList.this, false);
		newTask.execute(isSwitch);
	}

	/**
	 * Moves one window edge by 90 days and returns that block's events. Counting today as day 0,
	 * the first future call covers days 0 to 89, sets loadBoundary to day 0 and moves
	 * futureCalendar to day 90. The first past call covers days -90 to -1, sets loadBoundary to
	 * day -1 and moves pastCalendar and rangeStart to day -90. createDayItems starts scanning at
	 * loadBoundary, so this must run before it.
	 */
	private List<Event> queryEventsAround(boolean isToFuture) {
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		if (isToFuture) { //next
			loadBoundary = (Calendar) futureCalendar.clone();
			startCal = (Calendar) futureCalendar.clone();
			futureCalendar.add(Calendar.DATE, 90);//添加90天
			endCal = (Calendar) futureCalendar.clone();
			endCal.add(Calendar.DATE, -1);//去掉日程植入日程结束的当天日程
			rangeEnd = (Calendar) endCal.clone();
		} else {//previous
			endCal = (Calendar) pastCalendar.clone();
			endCal.add(Calendar.DATE, -1);//去掉日程植入日程开始的当天日程
			loadBoundary = (Calendar) endCal.clone();
			pastCalendar.add(Calendar.DATE, -90);
			startCal = (Calendar) pastCalendar.clone();
			rangeStart = (Calendar) pastCalendar.clone();
		}
		return queryEventsInRange(startCal, endCal);
	}

	/**
	 * Only the new block is merged and returned, for the caller to prepend or append. Its events
	 * and reminder days are also added to the running lists so that later full merges include
	 * them.
	 */
	List<DayItem> loadMoreDayItems(boolean isToFuture) {
		List<Event> events = queryEventsAround(isToFuture);
		scheduleEvents.addAll(events);
		List<DayItem> birthdayItems = null;
		if (birthdayList) {
			birthdayItems = createDayItems(isToFuture, true);
			//把新增的生日日程放入birthdayDayItems
			birthdayDayItems.addAll(birthdayItems);
		}
		// Outside birthday mode, mergeDayItems is given an empty reminder list.
		if (birthdayItems == null) {
			birthdayItems = new ArrayList<>();
		}
		return mergeDayItems(categoryFilter, events, birthdayItems);
	}


	/**
	 * Used for the first load: the argument true makes queryEventsAround take the future branch,
	 * so the list starts with days 0 to 89 and scheduleEvents is replaced by those events.
	 */
	private List<DayItem> reloadDayItems(boolean isReloadList) {
		List<Event> events = queryEventsAround(isReloadList);
		scheduleEvents.clear();
		scheduleEvents.addAll(events);
		if (birthdayList) {
			List<DayItem> birthdayItems = createDayItems(isReloadList, true);
			//把新增的生日日程放入birthdayDayItems
			birthdayDayItems.addAll(birthdayItems);
		}
		return mergeDayItems(categoryFilter, scheduleEvents, birthdayDayItems);
	}

	@Override
	public void onRefresh(RefreshDirection direction) {
		// After 2000 ms, RefreshDelayRunnable passes the direction on to RefreshUiRunnable, which
		// does the actual load.
		Handler handler = new Handler();
		handler.postDelayed(new RefreshDelayRunnable(this, direction), 2000);
	}

	private List<Event> queryEventsInRange(Calendar start, Calendar end) {
		List<Event> listEvents = scheduleRepository.getEventsBetween(start.getTime(), end.getTime());

		for (Event event : listEvents) {
			Date startDate = event.getStartDate();
			// The 1000L multiplier forces long arithmetic when the reminder seconds are converted
			// to milliseconds.
			Date endDate = new Date(startDate.getTime() + (event.getReminderSeconds() * 1000L));
			// Adjusts only events whose start plus the reminder seconds falls on another day and
			// whose due date is not on the start day. Example: a start on day 0 at 10:00 plus
			// 86400 seconds gives day 1 at 10:00. A due date on day 1 then moves the start to day
			// 1 at 00:00, while a due date on day 3 marks the event all-day.
			if ((event.getReminderSeconds() != 0) && (!DateUtil.isSameDay(startDate, endDate)) && (!DateUtil.isSameDay(startDate, event.getDueDate()))) {
				if (DateUtil.isSameDay(endDate, event.getDueDate())) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(event.getDueDate());
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					event.setStartDate(calendar.getTime());
				} else {
					event.setAllDayEvent(true);
				}
			}
		}

		// 此处按照日程结束时间排序
		Collections.sort(listEvents, new Comparator<Event>() {
			@Override
			public int compare(Event left,
							   Event right) {
				if (left.getDueDate().getTime() > right.getDueDate().getTime()) {
					return 1;
				} else if (left.getDueDate().getTime() < right.getDueDate().getTime()) {
					return -1;
				} else {
					return 0;
				}
			}
		});

		return ScheduleAlarmHelper.filterExcluded(this, listEvents);
	}

	/**
	 * 异步加载数据，展现列表
	 */
	class LoadScheduleTask extends LoadingTask<Object, Void, List<DayItem>> {

		/**
		 * showLoading controls both the spinner and the load mode in doInBackground; isReloadList
		 * keeps the Boolean passed to execute.
		 */
		boolean showLoading = true;
		RelativeLayout loadingLayout;
		ImageView loadingIcon;
		boolean isReloadList = false;

		public LoadScheduleTask(Context context, boolean showLoading) {
			super(context);
			this.setCancelable(false);
			this.showLoading = showLoading;
			if (showLoading) {
				loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
				loadingIcon = (ImageView) findViewById(R.id.loading_icon);
				loadingLayout.setVisibility(View.VISIBLE);

				Animation rotate = AnimationUtils.loadAnimation(context, R.anim.weather_rotate_anim);
				loadingIcon.startAnimation(rotate);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		protected void onPostExecute(List<DayItem> result) {
			super.onPostExecute(result);

			if (showLoading) {
				loadingLayout.setVisibility(View.GONE);
				if (loadingIcon.getAnimation() != null) {
					loadingIcon.setAnimation(null);
				}
			}
			// Replaces the adapter's list in place. If a broadcast asked for it, the list then
			// scrolls back to the date captured by updateSelectedDate. The flag is cleared either
			// way so later reloads do not scroll.
			dayItems.clear();
			dayItems.addAll(result);
			scheduleAdapter.notifyDataSetChanged();

			isLoading = false;
			if (needScrollToSelected) {
				scrollToDate(selectedDate);
			}
			needScrollToSelected = false;
			if (scheduleAdapter.getItemCount() == 0) {
				findViewById(R.id.no_schedule_layout).setVisibility(View.VISIBLE);
				if (categoryFilter.equals("全部")) {
					noScheduleText.setText("暂无日程\n快创建日程，养成良好记录习惯\n让时间听你的话~");
				} else {
					noScheduleText.setText("近期无此类别的日程");
				}
			} else {
				findViewById(R.id.no_schedule_layout).setVisibility(View.GONE);
			}

			updateBackTodayVisibility();
		}

		@Override
		protected List<DayItem> doInBackground(Object... params) {
			// Without the spinner, false re-queries the loaded span through reloadEvents before
			// merging, while true only re-merges the events already held.
			isReloadList = (Boolean) params[0];
			List<DayItem> all = new ArrayList<DayItem>();
			if (showLoading) {
				all = reloadDayItems(true);
			} else {
				if (!isReloadList) {
					reloadEvents();
				}
				all = mergeDayItems(categoryFilter, scheduleEvents, birthdayDayItems);
			}
			return all;
		}
	}


	/**
	 * 根据生日创建日程
	 *
	 * @param isToFuture 是否向后逐天加载
	 * @param isLoadMore 是否从加载点追加一段，否则从范围起点重新加载已加载的天数
	 * @return 有日程的天
	 */
	private List<DayItem> createDayItems(boolean isToFuture, boolean isLoadMore) {

		ArrayList<DayItem> dayItems = new ArrayList<DayItem>();
		Calendar scanDate = Calendar.getInstance();

		// A load-more scan walks 90 days from loadBoundary in the given direction and counts one
		// more page. A rescan walks 90 times loadedPages days forward from rangeStart; for
		// example, after the first load and one past load it covers 180 days. Only days with at
		// least one item are kept, in scan order.
		int i = 0;
		int length = 90;
		if (isLoadMore) {
			//最后一天加载
			loadedPages++;
			scanDate = (Calendar) loadBoundary.clone();
		} else {
			length *= loadedPages;
			scanDate = (Calendar) rangeStart.clone();
		}

		while (i < length) {
			DayItem dayItem = new DayItem();
			// Each DayItem gets its own Calendar because scanDate keeps moving.
			dayItem.date = Calendar.getInstance();
			dayItem.date.setTimeInMillis(scanDate.getTimeInMillis());
			//日程
			dayItem.items = DayScheduleLoader.loadEvents(this, dayItem.date);
			if (dayItem.items.size() > 0) {
				dayItems.add(dayItem);
			}
			i++;
			if (isToFuture) {
				scanDate.add(Calendar.DATE, 1);
			} else {
				scanDate.add(Calendar.DATE, -1);
			}
		}

		return dayItems;
	}

	/**
	 * 日程、生日合并
	 *
	 * @param categoryFilter 类别
	 * @param events 日程
	 * @param birthdayDayItems 生日所在的天
	 * @return 按日期排序的天
	 */
	private List<DayItem> mergeDayItems(String categoryFilter,
										List<Event> events,
										List<DayItem> birthdayDayItems) {
		// ScheduleDayBuilder.build receives a copy, so it does not work on the caller's list.
		List<Event> cloneEvents = new ArrayList<Event>();
		cloneEvents.addAll(events);
		List<DayItem> eventDayItems = ScheduleDayBuilder.build(this, cloneEvents);
		ArrayList<DayItem> resultItems = new ArrayList<DayItem>();
		if (birthdayDayItems != null) {
			for (int i = 0; i < birthdayDayItems.size(); i++) {
				DayItem dayItem = birthdayDayItems.get(i);
				boolean dayExists = false;
				// A reminder day that matches an event day is folded into that event day's items;
				// the others become days of their own. Example: reminders on days 2 and 5 with
				// events on days 2 and 3 give day 2 (events plus reminder), day 3 and day 5.
				for (DayItem item : eventDayItems) {
					if (DateUtil.isSameDay(dayItem.date, item.date)) {
						item.items.addAll(dayItem.items);
						dayExists = true;
						break;
					}
				}
				if (!dayExists) {
					resultItems.add(dayItem);
				}
			}
		}
		if (eventDayItems != null && eventDayItems.size() > 0) {
			resultItems.addAll(eventDayItems);
		}
		// Sorts ascending by date; a null entry compares as equal to anything.
		Collections.sort(resultItems, new Comparator<DayItem>() {
			@Override
			public int compare(DayItem left, DayItem right) {
				if (left != null && right != null && left.date.getTimeInMillis() > right.date.getTimeInMillis()) {
					return 1;
				} else if (left != null && right != null && left.date.getTimeInMillis() < right.date.getTimeInMillis()) {
					return -1;
				} else {
					return 0;
				}
			}
		});
		// Outside birthday mode, the event days are returned as the builder produced them, without
		// this sort.
		if (birthdayList) {
			return resultItems;
		}
		return eventDayItems;
	}

	private void openSchedule(EventRecord event) {
		if (event.getId() == -1) {
			return;//可能是一些偶发的错误，比如找不到新添加的日程，则忽略
		}
		ScheduleOpener.openSchedule(
				ScheduleList.this,
				event.getId(),
				event.getNote(),
				event.getStartTime(),
				event.getEndTime());
	}

	void scrollToDate(Calendar date) {
		int position = scheduleAdapter.getPositionForDate(date);
		layoutManager.scrollToPositionWithOffset(position, 0);
	}

	/**
	 * Reloads at once when idle. During a load it waits 200 ms on a background thread and then
	 * sends message 100, whose handler calls reloadList directly without checking isLoading again.
	 */
	public void reload(final boolean isSwitch) {
		{
			if (!isLoading) {
				reloadList(isSwitch);
			} else {
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message message = new Message();
						message.what = 100;
						Bundle b = new Bundle();
						b.putBoolean("isSwitch", isSwitch);
						message.setData(b);
						switchHandler.sendMessage(message);
					}
				}.start();
			}
		}
	}

	class ScheduleReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Rereads birthday mode from settings and captures the first visible date for
			// onPostExecute to restore. It then reloads with false so that the loaded span is
			// queried again.
			settings = new CalendarPreferences(ScheduleList.this);
			birthdayList = settings.hasBirthList();

			needScrollToSelected = true;
			updateSelectedDate();

			boolean isSwitch = false;
			reload(isSwitch);
		}
	}

}
