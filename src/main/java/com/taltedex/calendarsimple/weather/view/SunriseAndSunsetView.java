/*
 * Draws a fixed upper half-ellipse and, in daytime, a dot for the sun at the fraction of daylight
 * already passed. setTimes turns the "HH:mm" texts into minutes after midnight and keeps the
 * previous values for texts it cannot read. The sun's position is worked out again from the clock
 * on every draw.
 */
package com.taltedex.calendarsimple.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * The sun's arc from sunrise to sunset with the sun at the present time of day. setTimes takes
 * "HH:mm" texts and whether it is daytime; at night the sun is not drawn.
 */
public class SunriseAndSunsetView extends View {

    /**
     * Defaults are 06:00 and 18:00, expressed in minutes after midnight.
     */
    private int sunriseMinutes = 6 * 60;
    private int sunsetMinutes = 18 * 60;
    private boolean daytime = true;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public SunriseAndSunsetView(Context context) {
        this(context, null);
    }

    public SunriseAndSunsetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3);
        arcPaint.setColor(Color.argb(160, 255, 255, 255));
        sunPaint.setColor(Color.rgb(255, 196, 60));
    }

    public void setTimes(String sunrise, String sunset, boolean daytime) {
        sunriseMinutes = minutes(sunrise, sunriseMinutes);
        sunsetMinutes = minutes(sunset, sunsetMinutes);
        this.daytime = daytime;
        invalidate();
    }

    /**
     * Returns the fallback for null, a missing colon or a non-numeric part. "7:05" gives 425.
     */
    private static int minutes(String hhmm, int fallback) {
        try {
            String[] p = hhmm.trim().split(":");
            return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = 12;
        // The oval is twice as tall as the view, so its upper half fills the view. The arc from
        // 180° sweeping 180° draws exactly that upper half.
        oval.set(pad, pad, getWidth() - pad, (getHeight() - pad) * 2);
        canvas.drawArc(oval, 180, 180, false, arcPaint);
        // Also skips the sun when sunset is not after sunrise, which would make the division below
        // zero or negative.
        if (!daytime || sunsetMinutes <= sunriseMinutes) {
            return;
        }
        Calendar now = Calendar.getInstance();
        int m = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Gives the fraction of daylight elapsed, clamped to 0–1. With sunrise at 06:00 and sunset
        // at 18:00, the time 15:00 gives 540/720 = 0.75.
        float f = Math.max(0, Math.min(1, (m - sunriseMinutes) / (float) (sunsetMinutes - sunriseMinutes)));
        // An f of 0 puts the sun at the left end and 1 at the right. An f of 0.75 gives π/4, to
        // the right of the top.
        double a = Math.PI * (1 - f);
        float cx = oval.centerX() + (float) Math.cos(a) * oval.width() / 2;
        float cy = oval.centerY() - (float) Math.sin(a) * oval.height() / 2;
        canvas.drawCircle(cx, cy, 10, sunPaint);
    }
}
