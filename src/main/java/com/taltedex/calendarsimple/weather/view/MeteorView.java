/*
 * A single white streak moves left and down each frame. When it leaves the left or bottom edge, it
 * restarts at the right edge somewhere in the upper half of the view.
 */
package com.taltedex.calendarsimple.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

/** A meteor streaking across a clear night sky, again and again while it runs. */
public class MeteorView extends EffectView {

    public MeteorView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
    }

    public MeteorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
    }

    @Override
    protected int count() {
        return 1;
    }

    @Override
    protected void drawParticle(Canvas canvas, int i) {
        // The tail trails 40 px to the right of the head and 25 px above it.
        canvas.drawLine(xs[i], ys[i], xs[i] + 40, ys[i] - 25, paint);
    }

    @Override
    protected void step(int i) {
        // The streak moves twice its speed to the left and 1.2 times its speed down; a speed of 5
        // gives 10 px left and 6 px down per frame.
        xs[i] -= speeds[i] * 2;
        ys[i] += speeds[i] * 1.2f;
        // The -40 limit lets the 40 px tail clear the left edge before the streak is reset.
        if (xs[i] < -40 || ys[i] > getHeight()) {
            xs[i] = getWidth();
            ys[i] = random.nextFloat() * getHeight() / 2;
        }
    }
}
