/*
 * Keeps the width and density from the last init call. Both read 0 until init has run, and each
 * later init overwrites them.
 */
package com.taltedex.calendarsimple.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** The display metrics of the last init(Context). */
public class ScreenUtil {

    private static float screenWidth;
    private static float density;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        density = dm.density;
    }

    public static float getScreenWidth() {
        return screenWidth;
    }

    public static float getDensity() {
        return density;
    }
}
