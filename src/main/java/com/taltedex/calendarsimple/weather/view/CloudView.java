/*
 * Four clouds drift rightwards on EffectView's frame loop, each drawn as three overlapping white
 * circles. Past the right edge they wrap back to the left. The shared paint's alpha is set again
 * from cloudAlpha on every draw.
 */
package com.taltedex.calendarsimple.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/** Clouds drifting across the top of the page; setAlpha(int) fades them (0–255). */
public class CloudView extends EffectView {

    private int cloudAlpha = 255;

    public CloudView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public void setAlpha(int alpha) {
        cloudAlpha = alpha;
        invalidate();
    }

    @Override
    protected int count() {
        return 4;
    }

    @Override
    protected void drawParticle(Canvas canvas, int i) {
        // Scales the given alpha into 0–90 so the clouds stay translucent: 255 gives 90 and 128
        // gives 45.
        paint.setAlpha(cloudAlpha * 90 / 255);
        // Each cloud's row is fixed by its index, at 8%, 16%, 24% and 32% of the height. The
        // random ys do not affect clouds.
        float y = getHeight() * 0.08f * (i + 1);
        float r = getWidth() * 0.08f;
        canvas.drawCircle(xs[i], y, r, paint);
        canvas.drawCircle(xs[i] + r, y - r / 2, r * 1.2f, paint);
        canvas.drawCircle(xs[i] + 2 * r, y, r, paint);
    }

    @Override
    protected void step(int i) {
        // Base speeds of 2–8 become roughly 0.33–1.33 px per frame. A cloud restarts 30% of the
        // width beyond the left edge.
        xs[i] += speeds[i] / 6;
        if (xs[i] > getWidth()) {
            xs[i] = -getWidth() * 0.3f;
        }
    }
}
