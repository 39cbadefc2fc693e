/*
 * Runs one refresh of all saved cities off the main thread and reports it through UpdateListener.
 * update() may show a cancelable progress dialog on the caller's context. The background step
 * loads the city list and calls CityListStore.refreshCity for each city, counting successes.
 * onPostExecute then closes the dialog, calls CityListStore.notifyUpdated only when at least one
 * city changed, and calls onUpdated before onFinished.
 */
package com.taltedex.calendarsimple.weather.entities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.taltedex.calendarsimple.R;

import java.util.List;

/**
 * Fetches the weather of every saved city. onUpdated hears whether any city got new weather as
 * soon as the fetches are done; onFinished then hears whether every city got it.
 */
public class WeatherUpdater {

    public interface UpdateListener {
        void onUpdated(Boolean success);

        void onFinished(Boolean success);
    }

    private final Context context;
    private final boolean showProgress;
    private final UpdateListener listener;

    public WeatherUpdater(Context context, boolean showProgress, UpdateListener listener) {
        this.context = context;
        this.showProgress = showProgress;
        this.listener = listener;
    }

    public void update() {
        // Cancelling this dialog with back only closes it; the refresh keeps running and the
        // listener is still called.
        final ProgressDialog dialog = showProgress ? ProgressDialog.show(context, "",
                context.getString(R.string.weather_weather_waiting), true, true) : null;
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, int[]>() {
            @Override
            protected int[] doInBackground(Void... params) {
                List<WeatherCity2> cities = CityListStore.getCities(appContext);
                int ok = 0;
                for (WeatherCity2 city : cities) {
                    if (CityListStore.refreshCity(appContext, city.getCityId(), false)) {
                        ok++;
                    }
                }
                // The result is {refreshed, total}: 2 of 3 cities gives onUpdated(true) and
                // onFinished(false), and an empty list gives onUpdated(false) but
                // onFinished(true), since 0 equals 0.
                return new int[]{ok, cities.size()};
            }

            @Override
            protected void onPostExecute(int[] result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
                if (result[0] > 0) {
                    CityListStore.notifyUpdated(appContext, null);
                }
                listener.onUpdated(result[0] > 0);
                listener.onFinished(result[0] == result[1]);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
