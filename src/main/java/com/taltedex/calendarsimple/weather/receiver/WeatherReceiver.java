/*
 * Turns system and app broadcasts into throttled weather refreshes. Both groups of actions pass
 * the same gate: the network must be up and WeatherUpdateAlarm must report an update due. The
 * last-update time is then stamped and the alarm rescheduled before any work starts. Connectivity,
 * time and date changes refresh after a random delay on a new thread, while the app's update
 * action, screen-on, user-present and boot refresh at once. Each thread updates only the default
 * city when one is set, and otherwise every stored city.
 */
package com.taltedex.calendarsimple.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.taltedex.calendarsimple.weather.prefs.WeatherPrefs;
import com.taltedex.calendarsimple.weather.entities.WeatherUpdateAlarm;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.utils.NetworkUtil;
import com.taltedex.calendarsimple.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WeatherReceiver extends BroadcastReceiver {

    /**
     * Both fields are set on the receiver instance so the worker thread can still read them after
     * onReceive has returned.
     */
    WeatherPrefs weatherPrefs;
    String defaultCityId;

    @Override
    public void onReceive(final Context context, Intent intent) {

        String action = intent.getAction();
        weatherPrefs = new WeatherPrefs(context);

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                || action.equals(Intent.ACTION_TIMEZONE_CHANGED)
                || action.equals(Intent.ACTION_TIME_CHANGED)
                || action.equals(Intent.ACTION_DATE_CHANGED)) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                return;
            }

            if (!WeatherUpdateAlarm.isUpdateDue(context)) {
                return;
            }
            // The timestamp and the rescheduled alarm are written before the thread starts, so
            // they are in place even if the delayed refresh never finishes.
            WeatherUpdateAlarm.saveLastUpdateTime(context, System.currentTimeMillis());
            WeatherUpdateAlarm.scheduleAlarm(context);
            // random delay of 0 to 2 hours in half-hour steps
            final int delay = (int) (Math.random() * 5);
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Example: Math.random() returns 0.73, so delay is 3 and the sleep is
                            // 3 × 30 × 60 × 1000 = 5,400,000 ms (90 minutes). An interrupt only
                            // prints the trace, and the refresh still runs.
                            Thread.sleep(delay * 30 * 60 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (weatherPrefs == null) {
                            return;
                        }

                        defaultCityId = weatherPrefs.getDefaultWeather();

                        // With no default city, all stored cities are refreshed. Otherwise only
                        // the default city is, stamped with the current time.
                        if (StringUtils.isEmpty(defaultCityId)) {
                            CityListStore.updateAllCities(context, 0);
                        } else {
                            List<String> cityIds = new ArrayList<String>();
                            cityIds.add(defaultCityId);
                            CityListStore.updateCities(context, cityIds, System.currentTimeMillis());
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This is not an else-if, but the two action groups share no action, so at most one branch
        // runs. An action in neither group does nothing.
        if (action.equals("com.taltedex.weather.weather.update")
                || action.equals(Intent.ACTION_SCREEN_ON)
                || action.equals(Intent.ACTION_USER_PRESENT)
                || action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                return;
            }

            if (!WeatherUpdateAlarm.isUpdateDue(context)) {
                return;
            }

            WeatherUpdateAlarm.saveLastUpdateTime(context, System.currentTimeMillis());
            WeatherUpdateAlarm.scheduleAlarm(context);
            try {
                // This is the same refresh as in the first branch, but it starts without a random
                // delay.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (weatherPrefs == null) {
                            return;
                        }

                        defaultCityId = weatherPrefs.getDefaultWeather();

                        if (StringUtils.isEmpty(defaultCityId)) {
                            CityListStore.updateAllCities(context, 0);
                        } else {
                            List<String> cityIds = new ArrayList<String>();
                            cityIds.add(defaultCityId);
                            CityListStore.updateCities(context, cityIds, System.currentTimeMillis());
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
