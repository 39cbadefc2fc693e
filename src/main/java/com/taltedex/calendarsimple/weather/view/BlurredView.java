/*
 * Draws a bitmap stretched across the view with a blurred copy over it, at an alpha set by level,
 * and shifts both up by top. setBlurredImg computes the blur once per image, so each frame costs
 * at most two drawBitmap calls. The level and top setters only store their value and invalidate.
 */
package com.taltedex.calendarsimple.weather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The page's background picture with a blurred copy laid over it. setBlurredLevel(0–100) sets
 * how much of the blurred copy shows, setBlurredTop(px) shifts both up as the page scrolls.
 */
public class BlurredView extends View {

    private Bitmap original;
    private Bitmap blurred;
    private int level;
    private int top;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();

    public BlurredView(Context context) {
        super(context);
    }

    public BlurredView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredImg(Bitmap bitmap) {
        original = bitmap;
        // The blur is computed here, on the caller's thread, once per new image. Passing null
        // clears both bitmaps.
        blurred = bitmap == null ? null : blur(bitmap);
        invalidate();
    }

    public Bitmap getBlurredBitmap() {
        return blurred;
    }

    public void setBlurredLevel(int level) {
        // Clamped to 0–100, so 150 is stored as 100 and -5 as 0.
        this.level = Math.max(0, Math.min(100, level));
        invalidate();
    }

    public void setBlurredTop(int top) {
        this.top = top;
        invalidate();
    }

    /** A blurred copy: scaled down to a sixteenth and back up with filtering. */
    private static Bitmap blur(Bitmap source) {
        // The floor of 1 keeps images under 16 px from giving a zero size, which
        // createScaledBitmap does not accept.
        int w = Math.max(1, source.getWidth() / 16);
        int h = Math.max(1, source.getHeight() / 16);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A recycled bitmap cannot be drawn, so the view draws nothing until it gets a live image.
        if (original == null || original.isRecycled()) {
            return;
        }
        // The rectangle starts at -top but still ends at the view's bottom, so a positive top
        // stretches the image as well as moving it up. With a height of 1000 and a top of 200, the
        // image spans -200..1000.
        dst.set(0, -top, getWidth(), getHeight());
        paint.setAlpha(255);
        canvas.drawBitmap(original, null, dst, paint);
        if (blurred != null && level > 0) {
            // Turns a level of 0–100 into an alpha of 0–255; for example, 40 gives 102. A level of
            // 0 skips this second draw entirely.
            paint.setAlpha(level * 255 / 100);
            canvas.drawBitmap(blurred, null, dst, paint);
        }
    }
}
