/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.taltedex.calendarsimple.util;

import android.util.Log;

/** The app's debug log. */
public class DebugLog {

    private static final String TAG = "calendarsimple";

    public static void log(String msg) {
        // String.valueOf lets a null message log as "null".
        Log.d(TAG, String.valueOf(msg));
    }
}
