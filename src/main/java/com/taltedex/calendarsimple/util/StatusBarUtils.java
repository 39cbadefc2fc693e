/*
 * Helpers used across the screens. Screen width, height and density are cached in static fields
 * shared by init, saveScreenSize and the getters. saveScreenSize also writes the size to the
 * "screen_size" prefs, so after a restart the getters read the saved size before falling back to
 * the display metrics. The dp heights all rest on getDensity. For updates, showUpdateDialog reads
 * UpdatePreferences, and its button calls downloadUpdate, which starts the download service.
 * installApk opens the installer on an APK file given by path.
 */
package com.taltedex.calendarsimple.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.prefs.UpdatePreferences;
import com.taltedex.calendarsimple.view.CustomDialog;
import com.taltedex.calendarsimple.weather.entities.BaseApplication;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Screen, status bar, version, market, update and install helpers shared by the screens.
 */
public class StatusBarUtils {

    private static final String SIZE_PREFS = "screen_size";

    /**
     * A value of 0 means not yet known. Once set, these values are shared by every caller in the
     * process.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static float density;

    /** Tints the status bar; a colour that is not opaque lets the content reach under it. */
    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null || Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = activity.getWindow();
        // The bar colour is applied only when the translucent flag is off and the window draws the
        // system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // color >>> 24 is the alpha byte. For 0x80000000 it is 0x80, so the content is laid out
        // under the bar. For 0xFF2196F3 it is 0xff, so the layout stays as it was.
        if ((color >>> 24) != 0xff) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        window.setStatusBarColor(color);
    }

    /** Keeps the activity's screen size and density for the size helpers below. */
    public static void init(Activity activity) {
        if (activity == null) {
            return;
        }
        // The density is refreshed on every call.
        density = activity.getResources().getDisplayMetrics().density;
        // The width and height are taken from the display only while still unknown. A size already
        // stored by saveScreenSize, or by an earlier init, stays in place.
        if (screenWidth == 0 || screenHeight == 0) {
            screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        }
    }

    /** The main frame's size, kept for getScreenWidth/getScreenHeight. */
    public static void saveScreenSize(Context context, int w, int h) {
        // Zero or negative sizes are ignored, leaving the cached and saved values as they were.
        if (w <= 0 || h <= 0) {
            return;
        }
        screenWidth = w;
        screenHeight = h;
        // apply() writes the prefs asynchronously. The static fields above already hold the new
        // size.
        context.getSharedPreferences(SIZE_PREFS, Context.MODE_PRIVATE).edit()
                .putInt("width", w).putInt("height", h).apply();
    }

    public static int getScreenWidth(Context context) {
        // This reads once. The saved width is used if present, else the display width. After the
        // read the cached value is never refreshed here.
        if (screenWidth == 0) {
            screenWidth = context.getSharedPreferences(SIZE_PREFS, Context.MODE_PRIVATE)
                    .getInt("width", context.getResources().getDisplayMetrics().widthPixels);
        }
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight == 0) {
            screenHeight = context.getSharedPreferences(SIZE_PREFS, Context.MODE_PRIVATE)
                    .getInt("height", context.getResources().getDisplayMetrics().heightPixels);
        }
        return screenHeight;
    }

    public static float getDensity(Context context) {
        // The density is filled lazily when init has not run.
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension. An id of 0 means it is absent.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        // The fallback is 25dp. At density 3 that is 75px.
        return (int) (25 * getDensity(context));
    }

    /** The calendar's title bar: 50dp. */
    public static int getTitleBarHeight(Context context) {
        // At density 2.625 this gives (int) 131.25 = 131px.
        return (int) (50 * getDensity(context));
    }

    /** A month of six week rows, 50dp each. */
    public static int getMonthHeight(Context context) {
        // Each row is rounded before multiplying, so the month is an exact multiple of one row. At
        // density 2.625 it is 6 × 131 = 786px.
        return 6 * (int) (50 * getDensity(context));
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns 0 when the package lookup fails.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns "" when the package lookup fails.
            return "";
        }
    }

    /** A meta-data value of the application; null when absent. */
    public static String getMetaData(Context context, String key) {
        // Delegates the lookup to BaseApplication.
        return BaseApplication.getMetaData(context, key);
    }

    /** Opens the app's page in a market app; a toast when there is none. */
    public static void goToMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets this start from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.market_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /** After a version change: drops the cached files the old version left. */
    public static void refreshAppData(Context context) {
        // Only the cache directory's contents are removed. The directory itself stays.
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        // listFiles gives null for a non-directory or on an I/O error. The method then does
        // nothing.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children are deleted first, so a directory is empty when its own delete runs. The
            // results of the deletes are not checked.
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }

    /**
     * The protocol encoding of a request's parameters: URL-safe Base64 (no padding, no line
     * breaks) of the UTF-8 text. The server decodes it the same way.
     */
    public static String encodeParams(String params) {
        byte[] bytes = params.getBytes(Charset.forName("UTF-8"));
        // For example, "a" encodes to "YQ", where standard Base64 would give "YQ==".
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** Starts the download service on the stored update's APK. */
    public static void downloadUpdate(Context context) {
        String apkUrl = new UpdatePreferences(context).getApkUrl();
        // With no stored APK URL, only a toast is shown and no service starts.
        if (apkUrl == null || apkUrl.length() == 0) {
            Toast.makeText(context, R.string.update_no_apk, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        // The service is named by class within this app's package. It receives the URL as the
        // "downloadUrl" extra.
        intent.setClassName(context, "com.taltedex.calendarsimple.services.DownLoadService");
        intent.putExtra("downloadUrl", apkUrl);
        context.startService(intent);
    }

    /** Shows the stored update's version and notes; its button downloads the update. */
    public static void showUpdateDialog(final Activity activity) {
        // No dialog is shown for a missing or finishing activity, which no longer has a window to
        // attach one to.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        UpdatePreferences prefs = new UpdatePreferences(activity);
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(activity);
        // The stored version fills the title string's placeholder.
        builder.setTitle(activity.getString(R.string.update_dialog_title, String.valueOf(prefs.getVersion())));
        builder.setMessage(String.valueOf(prefs.getUpdateDesc()));
        builder.setPositiveButton(R.string.update_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadUpdate(activity);
            }
        });
        // A null listener means "later" only closes the dialog, because CustomDialog dismisses
        // after any button.
        builder.setNegativeButton(R.string.update_dialog_later, null);
        builder.create().show();
    }

    /** Opens the package installer on the APK at path. */
    public static void installApk(Context context, String path) {
        File apk = new File(path);
        // A path with no file does nothing.
        if (!apk.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24, the APK is shared as a content Uri from this app's FileProvider. The
            // authority must match the provider declared as package name plus ".fileprovider". The
            // read grant lets the installer open it.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installer activity exists, the failure is only logged.
            e.printStackTrace();
        }
    }

    /** True while one of the app's processes is in the foreground. */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            // startsWith also matches the app's secondary processes, named like package:suffix.
            if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && p.processName != null && p.processName.startsWith(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** Closes the screen, sliding it out to the right. */
    public static void onExit(Activity activity) {
        // finish is called only once. The slide transition is set even when the activity is
        // already finishing.
        if (!activity.isFinishing()) {
            activity.finish();
        }
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
