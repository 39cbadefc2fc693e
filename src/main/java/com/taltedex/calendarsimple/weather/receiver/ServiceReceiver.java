/*
 * On any broadcast it receives, this refreshes every stored city on a new background thread, but
 * only when the network is available and CityListStore reports that an update is needed.
 */
package com.taltedex.calendarsimple.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.utils.NetworkUtil;

public class ServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }

        if (!CityListStore.needsUpdate(context))
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                CityListStore.updateAllCities(context, 0);
            }
        }).start();
    }
}
