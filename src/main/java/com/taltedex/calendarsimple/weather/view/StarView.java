/*
 * Stars stay fixed in place, and only their brightness changes as step advances a phase kept in
 * speeds. There are 50 small points at night and 25 larger ones otherwise. All of them are drawn
 * in the top half of the view.
 */
package com.taltedex.calendarsimple.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Twinkling points over the page: white stars at night, a faint haze of light specks by day.
 * setAlpha(int) fades them (0–255).
 */
public class StarView extends EffectView {

    private final boolean isDay;
    private final boolean isNight;
    private int starAlpha = 255;

    public StarView(Context context, boolean isDay, boolean isNight) {
        super(context);
        this.isDay = isDay;
        this.isNight = isNight;
        paint.setColor(Color.WHITE);
    }

    public void setAlpha(int alpha) {
        starAlpha = alpha;
        invalidate();
    }

    @Override
    protected int count() {
        return isNight ? 50 : 25;
    }

    @Override
    protected void drawParticle(Canvas canvas, int i) {
        // Gives a brightness from 1 to 255. The phase comes from the speed and the row, so stars
        // on different rows twinkle out of step.
        int twinkle = (int) (128 + 127 * Math.sin(speeds[i] + ys[i] / 50));
        // The alpha is halved only when isDay is true and isNight is false. At full twinkle and
        // starAlpha 255, that gives 127 by day and 255 at night.
        paint.setAlpha(twinkle * starAlpha / 255 * (isDay && !isNight ? 1 : 2) / 2);
        // The y position wraps into the top half of the view. The floor of 1 avoids a modulo by
        // zero before layout.
        canvas.drawCircle(xs[i], ys[i] % Math.max(1, getHeight() / 2), isNight ? 2.5f : 4f, paint);
    }

    @Override
    protected void step(int i) {
        // The twinkle phase moves 0.1 radian per frame, so a full cycle takes about 63 frames, or
        // about 2.5 s.
        speeds[i] += 0.1f;
    }
}
