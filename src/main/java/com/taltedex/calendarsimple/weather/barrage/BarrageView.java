/*
 * Animates text messages leftwards across a strip that has three lanes. addItem gives each item
 * without its own y the next lane in turn, then asks for a redraw. onDraw paints every item, and
 * only while running does it move them, drop those fully past the left edge and schedule the next
 * frame 30 ms later. start and stop flip the shared stopped flag and the view's visibility, so
 * items only move after start() is called.
 */
package com.taltedex.calendarsimple.weather.barrage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The message strip: messages glide from right to left on a few lanes while it runs. A stopped
 * strip is hidden; start() shows it again.
 */
public class BarrageView extends View {

    private static final int LANES = 3;
    private final List<BarrageItem> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean stopped = true;
    /**
     * Lane for the next item that brings no y of its own; it cycles through 0, 1 and 2.
     */
    private int nextLane;

    public BarrageView(Context context) {
        super(context);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addItem(BarrageItem item) {
        float lane = getHeight() / (float) LANES;
        // A y of 0 or less means the item takes a lane. With a height of 300 each lane is 100
        // tall, so lanes 0, 1 and 2 get baselines 70, 170 and 270.
        item.y = item.y > 0 ? item.y : lane * (nextLane + 0.7f);
        nextLane = (nextLane + 1) % LANES;
        items.add(item);
        invalidate();
    }

    public List<BarrageItem> getItems() {
        return items;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void start() {
        stopped = false;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        stopped = true;
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // The loop walks backwards so that removing item i does not shift the items it has still
        // to visit.
        for (int i = items.size() - 1; i >= 0; i--) {
            BarrageItem item = items.get(i);
            paint.setColor(item.color);
            paint.setTextSize(40 * item.textScale);
            String text = item.text.toString();
            canvas.drawText(text, item.x, item.y, paint);
            if (!stopped) {
                // A positive speed is used as pixels per frame; otherwise the step is 3 dp, which
                // is 9 px at density 3.
                item.x -= item.speed > 0 ? item.speed : 3 * density;
                if (item.x + paint.measureText(text) < 0) {
                    items.remove(i);
                }
            }
        }
        // The frame loop goes on only while the strip is running and there is still something to
        // move.
        if (!stopped && !items.isEmpty()) {
            postInvalidateDelayed(30);
        }
    }
}
