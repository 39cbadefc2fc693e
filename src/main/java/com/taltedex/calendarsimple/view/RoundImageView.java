/*
 * Clips the image to a shape built again at every draw from the view's current size. It is round
 * when the view is square and has fully rounded ends otherwise.
 */
package com.taltedex.calendarsimple.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView clipped to a circle. */
public class RoundImageView extends ImageView {

    /**
     * Reused at every draw so drawing makes no new Path.
     */
    private final Path clip = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // Half the shorter side; a 100 by 60 view gives r = 30, so its short ends are half
        // circles.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
        // The canvas state is saved so the clip covers only the image, and restoring it by count
        // undoes the clip afterwards.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
