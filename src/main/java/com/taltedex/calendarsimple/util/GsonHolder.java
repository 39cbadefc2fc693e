/*
 * Holds a single default Gson that callers share.
 */
package com.taltedex.calendarsimple.util;

import com.google.gson.Gson;

/** One shared Gson for the app. */
public class GsonHolder {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
