/*
 * Sixty translucent white streaks fall at three times the base speed. Each one restarts at the top
 * at a random x once it passes the bottom.
 */
package com.taltedex.calendarsimple.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/** Falling rain streaks. */
public class RainView extends EffectView {

    public RainView(Context context) {
        super(context);
        paint.setColor(Color.argb(140, 255, 255, 255));
        paint.setStrokeWidth(2);
    }

    @Override
    protected int count() {
        return 60;
    }

    @Override
    protected void drawParticle(Canvas canvas, int i) {
        // Each streak is 18 px tall and slants 3 px to the left as it goes down.
        canvas.drawLine(xs[i], ys[i], xs[i] - 3, ys[i] + 18, paint);
    }

    @Override
    protected void step(int i) {
        // Three times a base speed of 2–8 gives 6–24 px per frame.
        ys[i] += speeds[i] * 3;
        if (ys[i] > getHeight()) {
            ys[i] = 0;
            xs[i] = random.nextFloat() * getWidth();
        }
    }
}
