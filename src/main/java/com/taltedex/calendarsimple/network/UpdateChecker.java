/*
 * Runs a version check on a new thread for each check() call and reports back on the main looper.
 * The request sends the package name and this build's version code, and a non-empty response is
 * parsed into UpdateInfo. Any exception is printed and treated as no answer.
 */
package com.taltedex.calendarsimple.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.prefs.UpdatePreferences;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.weather.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the update server whether a newer version than this one exists, on a thread of its own.
 * A newer version is stored in UpdatePreferences (a version not seen before may be offered again
 * from the start) and handed to onResult on the main thread; otherwise onEmpty runs. When the
 * check was asked for by the user (manual), "no update" and a failure are also toasted.
 */
public class UpdateChecker {

    public static final String UPDATE_URL = "http://app-update.example:8080/app/AppUpdate?";

    public interface UpdateCallback {
        void onResult(UpdateInfo info);

        void onEmpty();
    }

    private final Context context;
    private final boolean manual;
    private final UpdateCallback callback;
    /**
     * Bound to the main looper, so deliver, its toasts and the callbacks run on the UI thread
     * whichever thread called check.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UpdateChecker(Context context, boolean manual, UpdateCallback callback) {
        // The background thread keeps the application context rather than the caller's context.
        this.context = context.getApplicationContext();
        this.manual = manual;
        this.callback = callback;
    }

    public void check() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateInfo info = null;
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("aidx", "13_");
                    params.put("apkname", context.getPackageName());
                    params.put("currentversion", String.valueOf(StatusBarUtils.getVersionCode(context)));
                    String response = HttpUtil.request(UPDATE_URL, params);
                    if (response != null && response.length() > 0) {
                        info = UpdateInfo.parse(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final UpdateInfo result = info;
                // Storing happens on the worker thread before delivery is posted, so the
                // preferences already hold the new version when onResult runs.
                if (result != null && result.update) {
                    store(context, result);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result);
                    }
                });
            }
        }).start();
    }

    /** Keeps a newer version's answer for the update dialog and the download. */
    public static void store(Context context, UpdateInfo info) {
        UpdatePreferences prefs = new UpdatePreferences(context);
        // info.version must not be null. A different version from the stored one resets the offer
        // count and last offer time to 0, while the same version keeps them, so checking again
        // does not reset how often it was offered.
        if (!info.version.equals(prefs.getVersion())) {
            prefs.setAppUpdateCount(0);
            prefs.setAppUpdateTime(0);
        }
        prefs.setVersion(info.version);
        prefs.setUpdateDesc(info.desc);
        prefs.setApkUrl(info.apkUrl);
        prefs.setUpdateRate(info.updateRate);
        prefs.setUpdateTimes(info.updateTimes);
    }

    private void deliver(UpdateInfo info) {
        if (info != null && info.update) {
            if (callback != null) {
                callback.onResult(info);
            }
            // Returning here ensures onEmpty never runs after onResult for the same check.
            return;
        }
        if (manual) {
            // A null info means the request failed, threw or returned nothing, which shows
            // update_failed. A parsed answer without update shows no_update.
            Toast.makeText(context, info == null ? R.string.update_failed : R.string.no_update,
                    Toast.LENGTH_SHORT).show();
        }
        if (callback != null) {
            callback.onEmpty();
        }
    }
}
