/*
 * Draws one sun at 80% of the width and 12% of the height, with twelve rays that turn on
 * EffectView's frame loop. The random particle arrays are not used. imgAlpha sets the paint's
 * alpha on every draw.
 */
package com.taltedex.calendarsimple.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/** A sun with turning rays at the top corner of the page; setImgAlpha(int) fades it (0–255). */
public class SunView extends EffectView {

    private int imgAlpha = 255;
    private float angle;

    public SunView(Context context) {
        super(context);
        paint.setColor(Color.rgb(255, 214, 92));
        paint.setStrokeWidth(4);
    }

    public void setImgAlpha(int alpha) {
        imgAlpha = alpha;
        invalidate();
    }

    @Override
    protected int count() {
        return 1;
    }

    @Override
    protected void drawParticle(Canvas canvas, int i) {
        paint.setAlpha(imgAlpha);
        float cx = getWidth() * 0.8f;
        float cy = getHeight() * 0.12f;
        float r = getWidth() * 0.08f;
        canvas.drawCircle(cx, cy, r, paint);
        for (int k = 0; k < 12; k++) {
            double a = Math.toRadians(angle + k * 30);
            // Each ray runs from 1.3 to 1.8 radii out from the centre, and the rays are 30° apart.
            canvas.drawLine(cx + (float) Math.cos(a) * r * 1.3f, cy + (float) Math.sin(a) * r * 1.3f,
                    cx + (float) Math.cos(a) * r * 1.8f, cy + (float) Math.sin(a) * r * 1.8f, paint);
        }
    }

    @Override
    protected void step(int i) {
        // The rays turn 0.5° every 40 ms frame, so a full turn takes 720 frames, about 29 s.
        angle = (angle + 0.5f) % 360;
    }
}
