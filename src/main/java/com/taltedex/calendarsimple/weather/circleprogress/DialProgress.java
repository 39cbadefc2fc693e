/*
 * Draws a 270° ring track and, on top of it, an arc filled to value / maxValue. The arc's colour
 * is picked from the value, and the whole-number value is shown in the centre. The setters only
 * store a number and invalidate. onDraw recomputes all geometry from the current size each time,
 * so nothing but the two numbers carries over between frames.
 */
package com.taltedex.calendarsimple.weather.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.taltedex.calendarsimple.weather.utils.TemperatureFormatter;

/** A dial of 270° that fills to value / maxValue and shows the value in its middle. */
public class DialProgress extends View {

    private float maxValue = 100;
    private float value;
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public DialProgress(Context context) {
        this(context, null);
    }

    public DialProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(10 * density);
        track.setColor(Color.argb(70, 255, 255, 255));
        fill.setStyle(Paint.Style.STROKE);
        fill.setStrokeWidth(10 * density);
        fill.setStrokeCap(Paint.Cap.ROUND);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(36 * density);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = track.getStrokeWidth();
        // The ring is the largest centred square that fits, less one stroke width on each side.
        // For example, a 300×200 view with 10 px strokes gets a 180 px square whose top-left
        // corner is at (60, 10).
        float size = Math.min(getWidth(), getHeight()) - 2 * pad;
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        // Angles run clockwise from 3 o'clock, so starting at 135° and sweeping 270° leaves the
        // 90° gap at the bottom.
        canvas.drawArc(oval, 135, 270, false, track);
        // The fraction is clamped to 0..1 and is 0 when maxValue is not positive, which avoids a
        // division by zero. A value of 50 out of 100 sweeps 135°.
        float f = maxValue <= 0 ? 0 : Math.max(0, Math.min(1, value / maxValue));
        fill.setColor(Color.parseColor(TemperatureFormatter.getLevelColor((int) value)));
        canvas.drawArc(oval, 135, 270 * f, false, fill);
        // The baseline is lowered by a third of the text size so the centred number sits near the
        // ring's middle. The value is truncated, so 36.9 shows as 36.
        canvas.drawText(String.valueOf((int) value), oval.centerX(), oval.centerY() + text.getTextSize() / 3, text);
    }
}
