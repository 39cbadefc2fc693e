package com.taltedex.calendarsimple.util;

import android.app.Activity;

/** The status bar tint under the name the almanac screen uses; StatusBarUtils does the work. */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int color) {
        StatusBarUtils.setStatusBarColor(activity, color);
    }
}
