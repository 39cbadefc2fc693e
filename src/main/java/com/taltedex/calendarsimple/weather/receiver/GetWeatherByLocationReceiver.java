/*
 * Reacts to the location-success broadcast by checking the located city saved in LocationPrefs. It
 * hands the city name and id to a CheckCityTask, and when the listener reports the city was added,
 * it asks for a weather refresh. Nothing happens while the network is down.
 */
package com.taltedex.calendarsimple.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.taltedex.calendarsimple.weather.prefs.LocationPrefs;
import com.taltedex.calendarsimple.weather.entities.CheckCityTask;
import com.taltedex.calendarsimple.weather.utils.NetworkUtil;

public class GetWeatherByLocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction().equals("com.taltedex.calendarsimple.weather.action.location.success")) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                return;
            }
            final LocationPrefs locationPrefs = new LocationPrefs(context);
            String cityId = locationPrefs.getCityId();
            final String cityName = locationPrefs.getCityName();
            CheckCityTask task = new CheckCityTask(context, false, new CheckCityTask.CheckCityListener() {
                @Override
                public void onResult(Boolean add) {
                    //更新GPS天气,如果添加了GPS定位，则发送一個更新天气的广播，刷新widget
                    if (add) {
                        Intent updateIntent = new Intent("com.taltedex.calendarsimple.weather.action.weather.update");
                        context.sendBroadcast(updateIntent);
                        // Setting the component on the Intent that was already sent makes the
                        // second send explicit, so WidgetReceiver gets the update even though the
                        // implicit send went out first.
                        updateIntent.setComponent(new ComponentName(context, "com.taltedex.calendarsimple.receiver.WidgetReceiver"));
                        context.sendBroadcast(updateIntent);
                    }
                }

                @Override
                public void onEmpty() {

                }
            });
            // The result comes back through the listener given above, not from this call; the
            // empty second argument is passed as it stands.
            task.checkCity(cityName, "", cityId);
        }
    }
}
