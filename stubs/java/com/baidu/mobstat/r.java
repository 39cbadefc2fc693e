/*
 * Stand-in for the Baidu Mobile Stat SDK under its shrunk name `r` (StatService), which the app
 * calls as r.a (onEvent, with or without a count), r.b (onPageEnd) and r.c (onPageStart). It hands each call to the
 * StatService stand-in.
 */
package com.baidu.mobstat;

import android.content.Context;

public class r {

    public static void a(Context context, String eventId, String label) {
        StatService.onEvent(context, eventId, label);
    }

    public static void a(Context context, String eventId, String label, int acc) {
        StatService.onEvent(context, eventId, label, acc);
    }

    public static void b(Context context, String page) {
        StatService.onPageEnd(context, page);
    }

    public static void c(Context context, String page) {
        StatService.onPageStart(context, page);
    }
}
