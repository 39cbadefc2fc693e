/*
 * Forty flakes fall using EffectView's default step, which moves each down by its speed and
 * re-seeds it at the top. An optional sine sway is added on top of that. The flake size depends
 * only on its index.
 */
package com.taltedex.calendarsimple.weather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.taltedex.calendarsimple.weather.view.EffectView;

/**
 * Falling flakes. start(minSize, maxSize, drift) sets the flakes' size range in dp (a maxSize
 * below minSize keeps the default) and whether they drift sideways.
 */
public class SnowView extends EffectView {

    private float minRadius = 2;
    private float maxRadius = 5;
    private boolean drift = true;

    public SnowView(Context context) {
        super(context);
        paint.setColor(Color.argb(200, 255, 255, 255));
    }

    public void start(int minSize, int maxSize, boolean drift) {
        float density = getResources().getDisplayMetrics().density;
        // Sizes are diameters in dp and are turned into radii in px. With 4 and 10 on a density of
        // 2, the radii are 4 and 10 px. Invalid sizes keep the current radii.
        if (maxSize >= minSize && maxSize > 0) {
            minRadius = minSize * density / 2;
            maxRadius = maxSize * density / 2;
        }
        this.drift = drift;
        start();
    }

    @Override
    protected int count() {
        return 40;
    }

    @Override
    protected void drawParticle(Canvas canvas, int i) {
        // Cycles through five sizes by index: i%5 of 0 gives the minimum and 4 gives the maximum.
        float r = minRadius + (maxRadius - minRadius) * (i % 5) / 4f;
        canvas.drawCircle(xs[i], ys[i], r, paint);
    }

    @Override
    protected void step(int i) {
        // The fall happens first, then the sway. The sine of y moves a flake at most 1.5 px
        // sideways per frame.
        super.step(i);
        if (drift) {
            xs[i] += (float) Math.sin(ys[i] / 40f) * 1.5f;
        }
    }
}
