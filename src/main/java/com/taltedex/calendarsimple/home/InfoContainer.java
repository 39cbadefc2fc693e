package com.taltedex.calendarsimple.home;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.model.DayScheduleLoader;
import com.taltedex.calendarsimple.model.Record;
import com.taltedex.calendarsimple.adapter.InfoAdapter;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.prefs.CalendarPreferences;
import com.taltedex.calendarsimple.view.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InfoContainer extends RelativeLayout{

	Context context;
	RecyclerView recyclerView;
	CustomLinearLayoutManager layoutManager;
	InfoAdapter adapter;
	private ArrayList<Record> items = new ArrayList<>();
	private Calendar calendar;
	CalendarPreferences settings;

	public InfoContainer(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	public void init(Context context) {
		RelativeLayout container = (RelativeLayout)RelativeLayout.inflate(context, R.layout.info_layout, null);
		recyclerView = (RecyclerView) container.findViewById(R.id.recycler_view);
		settings = new CalendarPreferences(context);
		calendar = Calendar.getInstance();
		// Integer.MAX_VALUE sets every flag bit, so the first load fetches all categories. It must
		// run after settings and calendar are assigned because reloadItems reads both.
		reloadItems(Integer.MAX_VALUE);
		adapter = new InfoAdapter(context, items);
		layoutManager = new CustomLinearLayoutManager(this.context);
		layoutManager.setScrollEnabled(false);
		recyclerView.setFocusable(false);	
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setAdapter(adapter);
		// Only the first three items' height is measured
		recyclerView.setLayoutManager(new LinearLayoutManager(context) {

			@Override
			public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
				// When getChildCount() is positive the height is fixed at three times the first item's
				// measured height, so a 60 px row gives 180 px; the width comes from widthSpec.
				if (getChildCount() > 0) {
					View view = recycler.getViewForPosition(0);
					measureChild(view, widthSpec, heightSpec);
					int width = View.MeasureSpec.getSize(widthSpec);
					int height = view.getMeasuredHeight() * 3;
					setMeasuredDimension(width, height);
				} else {
					super.onMeasure(recycler, state, widthSpec, heightSpec);
				}
			}

			@Override
			public boolean canScrollVertically() {
				return false;
			}

		});
		int screenHeight = StatusBarUtils.getScreenHeight(context);
		int titleBarHeight = StatusBarUtils.getTitleBarHeight(context);
		int weekDivHeight = 2 * (int) StatusBarUtils.getDensity(context);

		// The value from getScreenHeight, minus the title bar, minus 2dp, minus 49dp, plus 1dp. At
		// density 3 with 1920 and 200: 1920 - 200 - 6 - 147 + 3 = 1570.
		int minHeight = screenHeight - titleBarHeight - weekDivHeight - (int) StatusBarUtils.getDensity(context) * 49 + (int)StatusBarUtils.getDensity(context);
		setRecyclerViewMinHeight(minHeight);
		addView(container);
	}

	public void setDate(Calendar calendar) {
		this.calendar = (Calendar) calendar.clone();
		adapter.setCalendar(this.calendar);
		// Flags 1, 2, 4 and 8 refetch every category that depends on the date; weather and
		// horoscope keep their records.
		refresh(1 | 2 | 4 | 8);
	}

	public void setRecyclerViewMinHeight(int minHeight) {
		if (recyclerView != null) {
			recyclerView.setMinimumHeight(minHeight);
		}
	}

	public void setTime(Calendar calendar) {
		this.calendar = (Calendar) calendar.clone();
		adapter.setCalendar(this.calendar);
	}
	
	/**
	 * Flag bits: 1 loadAlarms, 2 loadHuangli, 4 loadSchedules, 8 loadJieri, 16 loadWeather, 32
	 * loadXingzuo. A set bit refetches that category, and a clear bit keeps the old records whose
	 * type is 0 to 5 in the same order. Categories turned off in settings are dropped whatever the
	 * bit. The list always follows this fixed category order.
	 */
	private void reloadItems(int flags) {
		List<Record> oldItems = new ArrayList<>();
		oldItems.addAll(items);
		items.clear();
		if ((flags & 1) > 0) {
			items.addAll(DayScheduleLoader.loadAlarms(getContext(), calendar));
		} else {
			// 闹钟
			items.addAll(filterByType(oldItems, 0));
		}
		if(settings.isShowHuangli()) {
			if ((flags & 2) > 0) {
				items.addAll(DayScheduleLoader.loadHuangli(getContext(), calendar));
			} else {
				// 万年历 
			items.addAll(filterByType(oldItems, 1));
			}
		}
		
		if ((flags & 4) > 0) {
			items.addAll(DayScheduleLoader.loadSchedules(getContext(), calendar));
		} else {
			// 事件提醒
			items.addAll(filterByType(oldItems, 2));
		}
		if(settings.isShowJieri()) {
			if ((flags & 8) > 0) {
				items.addAll(DayScheduleLoader.loadJieri(getContext(), calendar));
			} else {
				// 节日提醒
			items.addAll(filterByType(oldItems, 3));
			}
		}
		
		if(settings.isShowWeather()) {
			if ((flags & 16) > 0) {
				// Weather and loadXingzuo use the current time, not the selected calendar.
				items.addAll(DayScheduleLoader.loadWeather(getContext(), Calendar.getInstance()));
			} else {
				// 天气
			items.addAll(filterByType(oldItems, 4));
			}
		}
		
		if(settings.isShowXingzuo()) {
			if ((flags & 32) > 0) {
				items.addAll(DayScheduleLoader.loadXingzuo(getContext(), Calendar.getInstance()));
			} else {
				// 星座
				items.addAll(filterByType(oldItems, 5));
			}
		}
		
	   
		oldItems.clear();
	}

	public void updateDate(Calendar calendar) {
		this.calendar = (Calendar) calendar.clone();
		adapter.setCalendar(this.calendar);
		// Only flag 2 is set, so only loadHuangli refetches, and only when isShowHuangli is on.
		refresh(2);
	}
	
	public void refresh(int flags) {
		reloadItems(flags);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns a new list in the original order; with no match it is empty and the category
	 * disappears.
	 */
	private List<Record> filterByType(List<Record> oldItems, int type) {
		List<Record> list = new ArrayList<Record>();
		for (Record item : oldItems) {
			if (item.getType() == type) {
				list.add(item);
			}
		}
		return list;
	}
	
}
