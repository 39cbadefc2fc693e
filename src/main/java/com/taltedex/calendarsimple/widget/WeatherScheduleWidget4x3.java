/*
 * Draws a home-screen widget that shows today's date, weather for one stored city and a list of
 * schedules that can be filtered to completed or uncompleted items. Every broadcast goes through
 * onReceive, which sets the paging, refresh and filter state and then calls refreshAllWidgets;
 * that calls updateWidget for each placed instance, and updateWidget calls buildViews, which picks
 * a layout, fills it in updateContent and attaches click targets in bindClickIntents. Old
 * platforms and compactMode page through schedules inside the widget five at a time, while newer
 * ones hand the rows to a list adapter. Instance fields do not outlive one broadcast, so paging,
 * theme and the schedule id list are kept in the "widgetScheduleWeather4x3" preferences, and the
 * filter and schedule source are kept in static fields.
 */
package com.taltedex.calendarsimple.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.taltedex.calendarsimple.MainTab;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.WidgetActivity;
import com.taltedex.calendarsimple.format.ChineseFormatter;
import com.taltedex.calendarsimple.prefs.WidgetStatisticsPreferences;
import com.taltedex.calendarsimple.receiver.WidgetReceiver;
import com.taltedex.calendarsimple.weather.WeatherActivity;
import com.taltedex.calendarsimple.weather.WeatherAddCity;
import com.taltedex.calendarsimple.weather.prefs.LocationPrefs;
import com.taltedex.calendarsimple.weather.prefs.WeatherPrefs;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.CurrentWeather;
import com.taltedex.calendarsimple.weather.entities.DailyForecast;
import com.taltedex.calendarsimple.weather.entities.LunarDate;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;
import com.taltedex.calendarsimple.weather.entities.WeatherIcons;
import com.taltedex.calendarsimple.weather.util.DateUtils;
import com.taltedex.calendarsimple.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The framework creates a fresh receiver instance for each broadcast, so fields such as
 * pageOffset, refreshing or rowCount start from their initial values each time unless they are
 * read back from preferences.
 */
public class WeatherScheduleWidget4x3 extends AppWidgetProvider {

	/**
	 * Zero-based index of the five-row page shown in the paged layout, loaded from and saved to
	 * "pageoffset" in onReceive.
	 */
	private int pageOffset = 0;
	private int pageCount = 1;
	private List<WidgetScheduleData.ScheduleItem> schedules = new ArrayList<WidgetScheduleData.ScheduleItem>();
	private int selectedPosition = 1;
	private ComponentName componentName;
	private boolean runBackground = true;
	/**
	 * Static so that getSchedules and later broadcasts reuse the source that
	 * updateScheduleVisibility last built; updateCounts reads its counts.
	 */
	private static WidgetScheduleData scheduleManager;
	/**
	 * Static filter choice: true shows completed schedules, false shows uncompleted ones. It is
	 * set by the completed and uncompleted broadcasts and lasts only while the process is alive.
	 */
	private static boolean completed; // 是否完成
	private String scheduleIds;

	String defaultCityId = "";
	String locationCityId = "";
	WeatherCity2 currentCity = null;
	boolean refreshing = false;
	Context appContext;

	/**
	 * Platforms below API 14 get the paged layout rather than the scrolling list.
	 */
	public boolean legacyApi = WidgetViewHelper.getSdkVersion() < 14;
	private int uncompletedCount = 0;
	private int completedCount = 0;
	/**
	 * Either 2 or 3, depending on the widget's minimum height.
	 */
	private int rowCount = 3;
	private boolean compactMode = false;

	/**
	 * The no-argument Handler attaches to the looper of the thread that builds the provider, which
	 * is the thread running onReceive. Message 1 is the delayed redraw posted after the refresh
	 * animation.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				refreshAllWidgets(appContext);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Fills every view of the layout that buildViews chose. A refresh tap takes the short branch,
	 * which swaps in the animated refresh icon and clears the flag so the delayed redraw later
	 * takes the full branch.
	 */
	private void updateContent(RemoteViews remoteViews, Context context, int appWidgetId) {

		SharedPreferences preferences = context.getSharedPreferences("widgetScheduleWeather4x3", Context.MODE_PRIVATE);

		// Theme index 0, 1 or 2. It chooses the background and no-schedule colours, and a missing
		// key gives 0.
		selectedPosition = preferences.getInt("selectedPosition", 0);
		scheduleIds = preferences.getString("cids", "");

		// A refresh tap gets only the animation here; the date, weather and list are redrawn when
		// the handler fires.
		if (refreshing) {
			refreshing = false;
			showRefreshAnimation(remoteViews, context);
		} else {
			// 设置日程显示还是无日程显示
			updateScheduleVisibility(remoteViews, context);

			Calendar calendar = Calendar.getInstance();

			LunarDate lunarDate = new LunarDate(calendar);

			remoteViews.setTextViewText(R.id.day_text, ChineseFormatter.twoDigits(calendar.get(Calendar.MONTH) + 1) + "-" + ChineseFormatter.twoDigits(calendar.get(Calendar.DAY_OF_MONTH)));

			remoteViews.setTextViewText(R.id.week_and_lunarday, WidgetViewHelper.weekdayName(calendar) + " " + lunarDate.getLunarMonthDay());

			remoteViews.setTextViewText(R.id.solarday_festival, WidgetViewHelper.buildDateInfo(context, calendar, lunarDate));

			// Paged path: the schedule rows are written straight into fixed views, not served by a
			// list adapter.
			if (legacyApi || compactMode) {

				if (!StringUtils.isEmpty(scheduleIds)) {
					// 每一页日程数量为5条
					schedules = WidgetScheduleData.getAllSchedules(context, scheduleIds, 2);
					if (schedules != null && schedules.size() > 0) {
						// The page count is rounded up: 12 schedules give 12 % 5 = 2, so 12 / 5 +
						// 1 = 3 pages; 10 give exactly 2. With no schedules the stored value from
						// onReceive is kept.
						pageCount = schedules.size() % 5 == 0 ? schedules.size()
								/ 5 : (schedules.size() / 5 + 1);
					}
				}
				// Kept for the next broadcast, whose receiver instance starts with pageCount 1.
				preferences.edit().putInt("pagecount", pageCount).commit();

				// Draws only the five schedules of page pageOffset, so onReceive must have loaded
				// and clamped that offset first.
				WidgetViewHelper.fillSchedulePage(remoteViews, context, calendar, schedules, scheduleIds, pageOffset);

			} else {
				setupScheduleList(remoteViews, context, appWidgetId);
			}

			// A page step stores false here, so flipping pages leaves the background and tab
			// colours as they were drawn.
			runBackground = preferences.getBoolean(
					"runBackground", true);
			if (runBackground) {
				setBackgroundImage(remoteViews);
			}

			// This must run before bindClickIntents, because the weather click target depends on
			// the currentCity it picks.
			updateWeather(remoteViews, context);

			setButtonIcons(remoteViews);

			// Relies on updateScheduleVisibility having just replaced scheduleManager, so the
			// counts match the list shown.
			updateCounts(remoteViews);

			// Puts the still refresh icon back in place of the animated layout left behind by an
			// earlier refresh tap.
			RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget4x3_refresh_layout);

			remoteViews.removeAllViews(R.id.refresh_layout);

			remoteView.setImageViewResource(R.id.new_refresh, R.drawable.widget_refresh);

			remoteViews.addView(R.id.refresh_layout, remoteView);
		}

	}

	private void setButtonIcons(RemoteViews remoteViews) {

		// 刷新按钮
		remoteViews.setImageViewResource(R.id.refresh, R.drawable.widget_refresh);
		// 设置按钮
		remoteViews.setImageViewResource(R.id.right_setup_bt, R.drawable.widget_setup);
		// 添加按钮
		remoteViews.setImageViewResource(R.id.right_add_schedule_bt, R.drawable.widget_add_schedule);
	}

	/**
	 * Shows the animated refresh layout, then after about four seconds sends message 1 so the
	 * handler redraws every instance with the current data.
	 */
	private void showRefreshAnimation(final RemoteViews remoteViews, final Context context) {

		final RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget4x3_refresh_anim_layout);

		remoteViews.removeAllViews(R.id.refresh_layout);

		remoteView.setImageViewResource(R.id.new_refresh, R.drawable.widget_refresh);

		remoteViews.addView(R.id.refresh_layout, remoteView);

		// 4秒后通知刷新所有widget
		new Thread(new Runnable() {
			// Runs off the main thread so the four-second wait does not block the broadcast; the
			// redraw itself happens on the handler's thread.
			public void run() {
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message message = new Message();
				message.what = 1;
				message.obj = remoteViews;
				handler.sendMessage(message);
			}
		}).start();
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {

		super.onAppWidgetOptionsChanged(context, appWidgetManager,
				appWidgetId, newOptions);

		int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

		// Minimum height in dp: 150 falls in 110–179 and gives 2 rows, while 180 or more, or
		// anything under 110, gives 3. Only this instance's field is set, and buildViews reads the
		// height again from the widget's options.
		if (110 <= height && height < 180) {
			rowCount = 2;
		} else {
			rowCount = 3;
		}
		refreshAllWidgets(context);
	}

	/**
	 * Called when the last widget is disabled
	 */
	@Override
	public void onDisabled(Context context) {

		// WidgetReceiver stays enabled while a widget of another provider is still placed.
		context.getPackageManager().setComponentEnabledSetting(
				new ComponentName("com.taltedex.calendarsimple",
						"com.taltedex.calendarsimple.receiver.WidgetReceiver"),
				WidgetReceiver.hasWidgets(context) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);


		// 清除所有记录
		SharedPreferences sharedPreferences = context.getSharedPreferences("widgetScheduleWeather4x3", Context.MODE_PRIVATE);
		// With the preferences cleared, "cids" is empty, so a later onEnabled seeds the defaults
		// again.
		sharedPreferences.edit().clear().commit();

	}

	@Override
	public void onEnabled(Context context) {

		// 第一次添加插件
		SharedPreferences preferences = context.getSharedPreferences("widgetScheduleWeather4x3", Context.MODE_PRIVATE);

		// Seeds defaults only when no schedule id list is stored yet, so settings saved earlier
		// are kept.
		if (StringUtils.isEmpty(preferences.getString("cids", ""))) {

			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("selectedPosition", 0);
			editor.putBoolean("runBackground", true);
			editor.putBoolean("isFrist", true);
			editor.putString("cids", "1,2,3,");
			editor.commit();
		}

		context.getPackageManager().setComponentEnabledSetting(
				new ComponentName("com.taltedex.calendarsimple",
						"com.taltedex.calendarsimple.receiver.WidgetReceiver"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
		super.onEnabled(context);
	}

	/**
	 * 有广播时更新Widget
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		appContext = context;
		compactMode = WidgetViewHelper.isDianxinHomeInstalled(context);

		// Paging state is read and written only for the paged layout; the list layout scrolls by
		// itself.
		if (legacyApi || compactMode) {

			SharedPreferences preferences = context.getSharedPreferences("widgetScheduleWeather4x3", Context.MODE_PRIVATE);
			pageOffset = preferences.getInt("pageoffset", 0);
			pageCount = preferences.getInt("pagecount", 1);

			// A step down stops on the last page and a step up stops on page 0. With pageCount 3,
			// offsets run from 0 to 2, and a down tap on offset 2 changes nothing.
			if (intent.getAction().equals("com.taltedex.calendarsimple.widget.WeatherScheduleWidget4x3.UPDATE_WIDGET_DOWN_DAY")) {
				if (pageOffset < pageCount - 1) {
					pageOffset++;
					runBackground = false;
				}
			} else if (intent.getAction().equals("com.taltedex.calendarsimple.widget.WeatherScheduleWidget4x3.UPDATE_WIDGET_UP_DAY")) {
				if (pageOffset > 0) {
					pageOffset--;
					runBackground = false;
				}
			} else {
				// Any broadcast that is not a page step goes back to the first page and turns
				// background drawing on again.
				pageOffset = 0;
				runBackground = true;
			}

			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("pageoffset", pageOffset);
			editor.putBoolean("runBackground", runBackground);
			editor.commit();
		}

		// 刷新
		if (intent.getAction().equals("com.taltedex.calendarsimple.widget.WeatherScheduleWidget4x3.refresh")) {
			// The flag lives only in this instance, so it reaches updateWidget only through the
			// refreshAllWidgets call below.
			refreshing = true;
		} else {
			refreshing = false;
		}

		// 已完成
		if (intent.getAction().equals("com.taltedex.calendarsimple.widget.WeatherScheduleWidget4x3.completed")) {
			// The filter broadcasts only set the flag; the redraw below reloads the list and
			// switches the highlighted tab.
			completed = true;
		}

		// 未完成
		if (intent.getAction().equals("com.taltedex.calendarsimple.widget.WeatherScheduleWidget4x3.uncompleted")) {
			completed = false;
		}

		// Every broadcast, including unrelated ones the provider receives, redraws all placed
		// instances of this widget.
		refreshAllWidgets(context);

		super.onReceive(context, intent);
	}

	@SuppressLint("NewApi")
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		appContext = context;

		compactMode = WidgetViewHelper.isDianxinHomeInstalled(context);
		if (legacyApi || compactMode) {
			// Builds one set of views, using the first id's options for the row count, and applies
			// it to every id in the batch.
			appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context, appWidgetIds[0]));
			super.onUpdate(context, appWidgetManager, appWidgetIds);
		} else {
			// 更新日程布局: each instance is drawn, and its list adapter reloads its rows.
			for (int appWidgetId : appWidgetIds) {
				updateWidget(context, appWidgetManager, appWidgetId);
			}
		}
	}

	/**
	 * 更新widget上的控件
	 */
	private RemoteViews buildViews(Context context, int appWidgetId) {

		// Records in statistics preferences that this widget was drawn.
		WidgetStatisticsPreferences statisticsPreferences = new WidgetStatisticsPreferences(context);
		statisticsPreferences.setWidgetSchedule4x3(true);

		appContext = context;

		// The row count follows the widget's current height (dp): 110 up to 179 gives 2 rows.
		Bundle options = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId);
		// Without options, or with a height of 0, rowCount keeps its current value, which is 3 on
		// a fresh instance.
		int height = options == null ? 0 : options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		if (height > 0) {
			rowCount = (110 <= height && height < 180) ? 2 : 3;
		}

		RemoteViews remoteViews = null;
		// 小于4.0版本或compactMode时显示老布局
		if (legacyApi || compactMode) {
			// The paged layout is used whatever the height.
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_4x3_weather_schedule_layout);
		} else {
			if (rowCount == 2) {
				remoteViews = new RemoteViews(context.getPackageName(),
						R.layout.widget_4x3_weather_schedule_4x2_layout);
			} else {
				remoteViews = new RemoteViews(context.getPackageName(),
						R.layout.widget_4x3_weather_schedule_layout_big);
			}
		}

		// Content must be filled before the click targets are bound, since the weather target
		// reads currentCity, which updateWeather sets.
		updateContent(remoteViews, context, appWidgetId);

		bindClickIntents(remoteViews, context, appWidgetId);

		return remoteViews;
	}

	/**
	 * 绑定所有的点击Intent
	 *
	 * @param remoteViews RemoteViews
	 */
	private void bindClickIntents(RemoteViews remoteViews, Context context, int appWidgetId) {

		// 进入设置界面
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.taltedex.calendarsimple", "com.taltedex.calendarsimple.WidgetWeatherScheduleSetup"));
		// A time-based action keeps this intent from comparing equal to an earlier one, so the
		// settings screen gets the current widget id extra instead of one from a reused pending
		// intent.
		intent.setAction(String.valueOf(System.currentTimeMillis()));
		intent.putExtra("scheduleWidget4x3_setup", true);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		WidgetViewHelper.setActivityClick(context, WeatherScheduleWidget4x3.class, intent, remoteViews, R.id.right_setup_bt);

		// 日程点击
		intent = new Intent(context, MainTab.class);
		intent.putExtra("scheduleWidget4x3_schedule", true);
		intent.setAction("widget.schedule_1");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		WidgetViewHelper.setActivityClick(context, WeatherScheduleWidget4x3.class, intent, remoteViews, R.id.schedule_1);

		// The same Intent object is reused for each row; only the action changes. Intent equality
		// ignores extras, so a distinct action per row is what keeps the five targets apart.
		intent.setAction("widget.schedule_2");
		WidgetViewHelper.setActivityClick(context, WeatherScheduleWidget4x3.class, intent, remoteViews, R.id.schedule_2);

		intent.setAction("widget.schedule_3");
		WidgetViewHelper.setActivityClick(context, WeatherScheduleWidget4x3.class, intent, remoteViews, R.id.schedule_3);

		intent.setAction("widget.schedule_4");
		WidgetViewHelper.setActivityClick(context, WeatherScheduleWidget4x3.class, intent, remoteViews, R.id.schedule_4);

		intent.setAction("widget.schedule_5");
		WidgetViewHelper.setActivityClick(context, WeatherScheduleWidget4x3.class, intent, remoteViews, R.id.schedule_5);

		// 添加日程按钮
		intent = new Intent(context, WidgetActivity.class);
		intent.setAction("widget.add.schedule");
		intent.putExtra("widget4x3_add_schedule", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		WidgetViewHelper.setActivityClick(context, WeatherScheduleWidget4x3.class, intent, remoteViews, R.id.right_add_schedule_bt);

		// 天气点击
		if (currentCity != null) {
			// With a city shown, a tap opens its weather; without one (no stored cities), it opens
			// the add-city screen.
			intent = new Intent(context, WeatherActivity.class);
			intent.putExtra("isFromWidget", true);
		} else {
			intent = new Intent(context, WeatherAddCity.class);
		}
		intent.putExtra("scheduleWidget4x3_weather", true);
		intent.setAction("widget.weather");
		WidgetViewHelper.setActivityClick(context, WeatherScheduleWidget4x3.class, intent, remoteViews, R.id.weather_layout);

		// 日期点击
		intent = new Intent(context, MainTab.class);
		intent.putExtra("scheduleWidget4x3_date", true);
		intent.setAction("widget.login");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		WidgetViewHelper.setActivityClick(context, WeatherScheduleWidget4x3.class, intent, remoteViews, R.id.time_information_layout);

		// 广播点击事件
		WidgetViewHelper.setBroadcastClick(context, WeatherScheduleWidget4x3.class, "com.taltedex.calendarsimple.widget.WeatherScheduleWidget4x3.UPDATE_WIDGET_UP_DAY", remoteViews, R.id.left_bt);
		// Page step buttons. Their broadcasts are handled only on the paged path in onReceive and
		// otherwise just cause a redraw.
		WidgetViewHelper.setBroadcastClick(context, WeatherScheduleWidget4x3.class, "com.taltedex.calendarsimple.widget.WeatherScheduleWidget4x3.UPDATE_WIDGET_DOWN_DAY", remoteViews, R.id.right_bt);

		// 刷新
		WidgetViewHelper.setBroadcastClick(context, WeatherScheduleWidget4x3.class, "com.taltedex.calendarsimple.widget.WeatherScheduleWidget4x3.refresh",
				remoteViews, R.id.refresh_layout);
		// 已完成
		WidgetViewHelper.setBroadcastClick(context, WeatherScheduleWidget4x3.class, "com.taltedex.calendarsimple.widget.WeatherScheduleWidget4x3.completed",
				remoteViews, R.id.completed_bt);
		// 未完成
		WidgetViewHelper.setBroadcastClick(context, WeatherScheduleWidget4x3.class, "com.taltedex.calendarsimple.widget.WeatherScheduleWidget4x3.uncompleted",
				remoteViews, R.id.uncompleted_bt);
	}

	@SuppressLint("NewApi")
	private void setupScheduleList(RemoteViews remoteViews, Context context, int appWidgetId) {

		// 点击事件
		Intent schedule = new Intent(context, MyRemoteViewsService.class);
		// The widget id in the service intent lets the list service know which instance it serves.
		schedule.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		remoteViews.setRemoteAdapter(R.id.schedule_list, schedule);
		// Each redraw scrolls the list back to the top.
		remoteViews.setScrollPosition(R.id.schedule_list, 0);

		remoteViews.setEmptyView(R.id.schedule_list, R.id.note);

		Intent scheduleIntent = new Intent(context, WidgetActivity.class);
		scheduleIntent.setAction("widget.schedule_id");
		// Request code 1 with FLAG_UPDATE_CURRENT keeps one template per app; each row's fill-in
		// intent is merged into it when the row is tapped.
		PendingIntent scheduleClick = PendingIntent.getActivity(context, 1, scheduleIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setPendingIntentTemplate(R.id.schedule_list, scheduleClick);
	}


	/**
	 * 更新天气信息
	 */
	private void updateWeather(RemoteViews remoteViews, Context context) {

		// With no stored cities the temperature view shows an add-city prompt and nothing else
		// about the weather is drawn.
		List<WeatherCity2> cityList = CityListStore.getCities(context);
		if (cityList == null || cityList.size() == 0) {

			String addCity = context.getResources().getString(R.string.add_city);

			remoteViews.setTextViewText(R.id.temp, addCity);
			return;
		}

		// 优先使用设置的默认城市
		defaultCityId = new WeatherPrefs(context).getDefaultWeather();
		// 获取定位城市
		LocationPrefs locationPrefs = new LocationPrefs(context);
		// The city is chosen in this order: the default city id, then the located city unless its
		// id is empty or "0", then the first stored city whenever the chosen id does not resolve.
		locationCityId = locationPrefs.getCityId();
		// The location marker is shown only when the located city's id was used, even if lookup
		// fell back to the first stored city.
		if (StringUtils.isEmpty(defaultCityId)) {
			if (StringUtils.isEmpty(locationCityId) || locationCityId.equals("0")) {
				if (cityList != null && cityList.size() > 0) {
					currentCity = cityList.get(0);
				}
				remoteViews.setViewVisibility(R.id.location_img, View.GONE);
			} else {
				currentCity = CityListStore.getWeatherCity(context, locationCityId);
				if (currentCity == null && cityList != null && cityList.size() > 0) {
					currentCity = cityList.get(0);
				}
				remoteViews.setViewVisibility(R.id.location_img, View.VISIBLE);
			}
		} else {
			currentCity = CityListStore.getWeatherCity(context, defaultCityId);
			if (currentCity == null && cityList != null && cityList.size() > 0) {
				currentCity = cityList.get(0);
			}
			remoteViews.setViewVisibility(R.id.location_img, View.GONE);
		}

		// A city without a name leaves the weather views as the layout had them.
		if (currentCity == null || StringUtils.isEmpty(currentCity.getCityName())) {
			return;
		}

		// The location entry takes its display name from the location preferences, not from the
		// stored city record.
		if (currentCity.isLocationCity()) {
			remoteViews.setTextViewText(R.id.city, locationPrefs.getCityName());
		} else {
			remoteViews.setTextViewText(R.id.city, currentCity.getCityName());
		}

		CurrentWeather currentWeather = currentCity.getCurrentWeather();
		if (currentWeather != null) {

			remoteViews.setViewVisibility(R.id.current_temperature, View.VISIBLE);

			remoteViews.setViewVisibility(R.id.condition_temperature, View.VISIBLE);

			remoteViews.setTextViewText(R.id.current_temperature, currentWeather.getCondition() + "    " + currentWeather.getTemperature() + context.getResources().getString(R.string.weather_c_du));

			// Codes above 32 are drawn with the icon for code 1; without a code no icon is drawn.
			if (!StringUtils.isEmpty(currentWeather.getWeatherCode())) {
				int code = Integer.parseInt(currentWeather.getWeatherCode());
				if (code > 32) {
					code = 1;
				}
				remoteViews.setInt(R.id.weather_img, "setBackgroundResource", WeatherIcons.getIconResource(code));
				remoteViews.setViewVisibility(R.id.weather_img, View.VISIBLE);
			}
		}

		// 获取今日天气的高温低温
		List<DailyForecast> dailyForecasts = currentCity.getDailyForecasts();
		if (dailyForecasts != null && dailyForecasts.size() > 0) {
			for (int i = 0; i < dailyForecasts.size(); i++) {
				DailyForecast forecast = dailyForecasts.get(i);
				if (forecast == null) {
					continue;
				}
				// Looks for the forecast dated today and shows its low–high range, stopping at the
				// first match.
				String reportTime = forecast.getDate();
				if (!StringUtils.isEmpty(reportTime) && reportTime.contains("-")) {
					String[] dateParts = reportTime.split("-");
					// The date is split on "-" into year, 1-based month and day. The month is
					// lowered by one because Calendar months start at 0, and fewer than three
					// parts are skipped.
					if (dateParts.length > 2) {
						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR, Integer.parseInt(dateParts[0]));
						c.set(Calendar.MONTH, Integer.parseInt(dateParts[1]) - 1);
						c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateParts[2]));
						// A difference of zero days means the forecast is for today; only then
						// does condition_temperature get text.
						if (DateUtils.daysBetween(Calendar.getInstance(), c) == 0) {
							remoteViews.setTextViewText(R.id.condition_temperature, forecast.getLowTemp() + "℃ ~ " + forecast.getHighTemp() + "℃");
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * 设置日程显示还是无日程显示
	 *
	 */
	private void updateScheduleVisibility(RemoteViews remoteViews, Context context) {

		// Replaces the shared static source on each draw so the counts shown next match this
		// filter.
		scheduleManager = new WidgetScheduleData();
		List<WidgetScheduleData.ScheduleItem> schedules = scheduleManager.getSchedules(context, scheduleIds, 2, completed);

		if (schedules != null && schedules.size() > 0) {
			remoteViews.setViewVisibility(R.id.no_schedule_layout, View.GONE);
			remoteViews.setViewVisibility(R.id.schedule_layout, View.VISIBLE);
		} else {
			remoteViews.setViewVisibility(R.id.no_schedule_layout, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.schedule_layout, View.GONE);
			// Theme 2 gets the blue icon with grey text; themes 1 and 0 both get the white icon
			// with white text.
			if (selectedPosition == 2) {
				remoteViews.setImageViewResource(R.id.no_schedule_icon, R.drawable.widget_no_schedule_blue_icon);
				remoteViews.setTextColor(R.id.no_schedule_text, Color.parseColor("#a2aab0"));
			} else if (selectedPosition == 1) {
				remoteViews.setImageViewResource(R.id.no_schedule_icon, R.drawable.widget_no_schedule_white_icon);
				remoteViews.setTextColor(R.id.no_schedule_text, Color.parseColor("#ffffff"));
			} else {
				remoteViews.setImageViewResource(R.id.no_schedule_icon, R.drawable.widget_no_schedule_white_icon);
				remoteViews.setTextColor(R.id.no_schedule_text, Color.parseColor("#ffffff"));
			}
		}
	}

	private void updateCounts(RemoteViews remoteViews) {

		// Counts over 99 are capped for display, so 150 shows "99+" and 42 shows "42".
		completedCount = scheduleManager.getCompletedCount();
		uncompletedCount = scheduleManager.getUncompletedCount();

		String completedCountString = "";
		if (completedCount > 99) {
			completedCountString = "99+";
		} else {
			completedCountString = String.valueOf(completedCount);
		}

		String uncompletedCountString = "";
		if (uncompletedCount > 99) {
			uncompletedCountString = "99+";
		} else {
			uncompletedCountString = String.valueOf(uncompletedCount);
		}

		remoteViews.setTextViewText(R.id.completed_text, "已完成(" + completedCountString + ")");
		remoteViews.setTextViewText(R.id.uncompleted_text, "未完成(" + uncompletedCountString + ")");

	}

	/**
	 * 设置背景图
	 */
	private void setBackgroundImage(RemoteViews remoteViews) {

		// Themes outside 0–2 leave the background image unchanged. Each theme has a completed and
		// an uncompleted variant.
		if (selectedPosition == 0) {
			if (completed) {
				remoteViews.setImageViewResource(R.id.img, R.drawable.widget_weather_schedule_4x3_completed_bg);
			} else {
				remoteViews.setImageViewResource(R.id.img, R.drawable.widget_weather_schedule_4x3_uncompleted_bg);
			}
		} else if (selectedPosition == 1) {
			if (completed) {
				remoteViews.setImageViewResource(R.id.img, R.drawable.widget_weather_schedule_4x3_white_completed_bg);
			} else {
				remoteViews.setImageViewResource(R.id.img, R.drawable.widget_weather_schedule_4x3_white_uncompleted_bg);
			}
		} else if (selectedPosition == 2) {
			if (completed) {
				remoteViews.setImageViewResource(R.id.img, R.drawable.widget_weather_schedule_4x3_blue_completed_bg);
			} else {
				remoteViews.setImageViewResource(R.id.img, R.drawable.widget_weather_schedule_4x3_blue_uncompleted_bg);
			}
		}

		// The label of the active filter is drawn orange and the other white.
		if (completed) {
			remoteViews.setTextColor(R.id.uncompleted_text, Color.parseColor("#ffffff"));
			remoteViews.setTextColor(R.id.completed_text, Color.parseColor("#f89142"));
		} else {
			remoteViews.setTextColor(R.id.uncompleted_text, Color.parseColor("#f89142"));
			remoteViews.setTextColor(R.id.completed_text, Color.parseColor("#ffffff"));
		}

	}

	public static List<WidgetScheduleData.ScheduleItem> getSchedules(Context context, String scheduleIds) {
		// Builds the shared source on first use if no widget draw has created it yet, then filters
		// with the current completed flag.
		if (scheduleManager == null) {
			scheduleManager = new WidgetScheduleData();
		}
		return scheduleManager.getSchedules(context, scheduleIds, 2, completed);
	}

	/**
	 * 针对具体的widget更新
	 */
	@SuppressLint("NewApi")
	public void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {
		// The layout mode is checked again here because updateWidget can be called from outside
		// onReceive and onUpdate.
		compactMode = WidgetViewHelper.isDianxinHomeInstalled(context);
		if (legacyApi || compactMode) {
			appWidgetManager.updateAppWidget(appWidgetId,
					buildViews(context, appWidgetId));
		} else if (refreshing) {
			// A refresh tap only swaps in the spinning icon; the rest of the widget stays as drawn.
			appWidgetManager.partiallyUpdateAppWidget(appWidgetId, buildViews(context, appWidgetId));
		} else {
			// A full update followed by notifyAppWidgetViewDataChanged makes the list adapter
			// reload its rows under the new filter.
			RemoteViews remoteViews = buildViews(context, appWidgetId);
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			AppWidgetManager.getInstance(context)
					.notifyAppWidgetViewDataChanged(appWidgetId,
							R.id.schedule_list);
		}
	}

	/**
	 * 更新所有的控件
	 */
	public boolean refreshAllWidgets(Context context) {
		// The context is null when the handler fires on an instance that has not yet received a
		// broadcast, so nothing is drawn.
		if (context == null) {
			return false;
		}
		try {
			String appPackage = context.getPackageName();
			ComponentName provider = new ComponentName(context,
					appPackage + ".widget.WeatherScheduleWidget4x3");
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			if (manager == null) {
				return false;
			}

			// The provider is named by class path under the app's package, so the lookup only
			// finds instances of this widget.
			int[] appWidgetIds = manager.getAppWidgetIds(provider);
			if (appWidgetIds == null) {
				return false;
			}

			int num = appWidgetIds.length;
			for (int i = 0; i < num; i++) {
				updateWidget(context, manager, appWidgetIds[i]);
			}
			// Returns true only when at least one instance was updated without an exception; any
			// failure is swallowed and gives false.
			if (appWidgetIds.length > 0) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Called when a widget is deleted
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

	}

}
