/*
 * Drives a 1x1 home-screen widget that shows today's day of month, the lunar month-day and a fixed
 * label, and opens StartActivity when its image is tapped. Every broadcast the provider receives
 * first rebuilds all its placed widgets through updateAllWidgets. That path and onUpdate both take
 * their views from buildRemoteViews and fillDateViews. onEnabled and onDisabled switch the
 * separate WidgetReceiver component on and off, keeping it on while WidgetReceiver.hasWidgets
 * reports widgets.
 */
package com.taltedex.calendarsimple.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.StartActivity;
import com.taltedex.calendarsimple.receiver.WidgetReceiver;
import com.taltedex.calendarsimple.weather.entities.LunarDate;

import java.util.Calendar;

public class Widget1x1 extends AppWidgetProvider {
	@Override
	public void onEnabled(Context context) {
		PackageManager pm = context.getPackageManager();
		ComponentName componentName = new ComponentName(
				"com.taltedex.calendarsimple",
				"com.taltedex.calendarsimple.receiver.WidgetReceiver");
		// DONT_KILL_APP keeps the running process alive while the component's enabled state
		// changes.
		pm.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		PackageManager pm = context.getPackageManager();
		ComponentName componentName = new ComponentName(
				"com.taltedex.calendarsimple",
				"com.taltedex.calendarsimple.receiver.WidgetReceiver");
		// WidgetReceiver stays enabled while a widget of another provider is still placed.
		pm.setComponentEnabledSetting(componentName,
				WidgetReceiver.hasWidgets(context) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs before super.onReceive, so any broadcast redraws every placed 1x1 widget, not only
		// update actions; for an update action, onUpdate then redraws the ids it is given a second
		// time.
		Widget1x1.updateAllWidgets(context);
		super.onReceive(context, intent);
	}

	/**
	 * Returns true only when at least one 1x1 widget is placed; a null id array and an empty one
	 * both give false, the empty one after a loop that does nothing.
	 */
	public static boolean updateAllWidgets(Context context) {
		ComponentName thisWidget = new ComponentName(context,
				"com.taltedex.calendarsimple.widget.Widget1x1");
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		if (appWidgetIds == null) {
			return false;
		}

		for (int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetManager, appWidgetId);
		}

		return appWidgetIds.length > 0;
	}

	public static void updateWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		appWidgetManager.updateAppWidget(appWidgetId,
				buildRemoteViews(context));
	}

	/**
	 * Each call builds fresh views; the tap intent on R.id.img carries a boolean widget1x1 extra
	 * and its own action string.
	 */
	private static RemoteViews buildRemoteViews(Context context) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_1x1_layout);
		fillDateViews(remoteViews, context);

		Intent intent = new Intent(context, StartActivity.class);
		intent.putExtra("widget1x1", true);
		intent.setAction("widgt1x1.calendar");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		WidgetViewHelper.setActivityClick(context, Widget1x1.class, intent,
				remoteViews, R.id.img);

		return remoteViews;
	}

	private static void fillDateViews(RemoteViews remoteViews, Context context) {

		// The date is read at build time, so the shown day changes only when an update or
		// broadcast rebuilds the views.
		Calendar calendar = Calendar.getInstance();
		LunarDate lunarDate = new LunarDate(calendar);

		remoteViews.setImageViewResource(R.id.img, R.drawable.main_icon_bg);

		// 公历日期
		remoteViews.setTextViewText(R.id.widget_day,"" + calendar.get(Calendar.DATE));
		// 农历日期
		remoteViews.setTextViewText(R.id.data_lunar, lunarDate.getLunarMonthDay());
		remoteViews.setTextViewText(R.id.widget_name,"玛雅日历");

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// One RemoteViews object is applied to all given ids at once, since every 1x1 widget shows
		// the same content.
		appWidgetManager.updateAppWidget(appWidgetIds,
				buildRemoteViews(context));
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	}
}
