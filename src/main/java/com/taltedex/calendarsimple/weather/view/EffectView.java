/*
 * Owns the particle arrays and the frame loop, while subclasses supply count, drawParticle and
 * optionally step. onSizeChanged seeds an x, a y and a speed for every particle. onDraw draws each
 * particle, moves it while running, and then posts the next frame 40 ms later, about 25 frames per
 * second. stop() only clears the flag, so the loop ends after the current frame.
 */
package com.taltedex.calendarsimple.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Base of the animated weather effects drawn over a city's page: particles that move a step each
 * frame while the effect runs. start() and stop() run and halt the animation.
 */
public abstract class EffectView extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Random random = new Random();
    /**
     * The arrays stay empty until the first size change, so a start() before layout simply draws
     * nothing.
     */
    protected float[] xs = new float[0];
    protected float[] ys = new float[0];
    protected float[] speeds = new float[0];
    private boolean running;

    public EffectView(Context context) {
        super(context);
    }

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** How many particles the effect draws. */
    protected abstract int count();

    /** Draws one particle. */
    protected abstract void drawParticle(Canvas canvas, int i);

    /** Moves one particle a frame on; the default lets it fall and come back at the top. */
    protected void step(int i) {
        ys[i] += speeds[i];
        if (ys[i] > getHeight()) {
            ys[i] = 0;
            xs[i] = random.nextFloat() * getWidth();
        }
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The arrays are rebuilt on every size change, so all particles restart at new random
        // positions.
        int n = count();
        xs = new float[n];
        ys = new float[n];
        speeds = new float[n];
        for (int i = 0; i < n; i++) {
            xs[i] = random.nextFloat() * w;
            ys[i] = random.nextFloat() * h;
            // Base speeds lie in [2, 8) px per frame, and subclasses scale them further.
            speeds[i] = 2 + random.nextFloat() * 6;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each particle is drawn at its current position before it moves, so a move shows on the
        // next frame.
        for (int i = 0; i < xs.length; i++) {
            drawParticle(canvas, i);
            if (running) {
                step(i);
            }
        }
        if (running) {
            // This delayed invalidate is the only thing that drives the animation. Once running is
            // false, no further frame is posted.
            postInvalidateDelayed(40);
        }
    }
}
