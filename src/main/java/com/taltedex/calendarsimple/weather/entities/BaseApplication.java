/*
 * Application subclass that runs once per process start. It enables MultiDex, keeps the
 * application context in a static field for code that has no Context, and sets the debuggable flag
 * from the manifest. On a first run, when the SpHelper store is empty, it seeds the week calendar
 * notification setting. getMetaData is a standalone lookup of manifest meta-data strings.
 */
package com.taltedex.calendarsimple.weather.entities;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.taltedex.calendarsimple.preferences.sphelper.SpHelper;
import com.taltedex.calendarsimple.prefs.NotifyPreferences;

import java.util.Map;

public class BaseApplication extends Application {

	/**
	 * Null until onCreate runs, so getAppContext returns null if it is called earlier.
	 */
	private static Context appContext;
	/**
	 * Starts as true and is overwritten in onCreate from the manifest's debuggable flag; if
	 * reading the flag throws, the previous value stays.
	 */
	public static boolean debuggable = true;

	public static Context getAppContext() {
		return BaseApplication.appContext;
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(base);
	}


	@Override
	public void onCreate() {
		super.onCreate();

		BaseApplication.appContext = getApplicationContext();

		new Handler();
		checkDebuggable(appContext);

		SpHelper.init(getApplicationContext());
		Map<String, ?> maps = SpHelper.getAll();
		// First start: seed the week calendar notification setting
		if (maps == null || maps.size() == 0) {
			NotifyPreferences notifyPreferences = new NotifyPreferences(this);
			SpHelper.put("notify_week_calendar", notifyPreferences.isNotifyWeekCalendar());
		}
	}

	/**
	 * Returns null for a null context, an empty name, an absent key or a failed package lookup.
	 */
	public static String getMetaData(Context context, String name) {
		if (context == null || TextUtils.isEmpty(name)) {
			return null;
		}
		String v = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				if (applicationInfo != null && applicationInfo.metaData != null) {
					v = applicationInfo.metaData.getString(name);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return v;
	}

	/*
	 * Whether is debug mode?
	 */
	private boolean checkDebuggable(Context context) {
		try {
			ApplicationInfo info = context.getApplicationInfo();
			debuggable = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return debuggable;
	}
}
