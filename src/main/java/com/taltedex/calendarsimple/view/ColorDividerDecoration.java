/*
 * Reserves space below each list item except the last, then paints that space in one colour across
 * the list's width, inside its padding.
 */
package com.taltedex.calendarsimple.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A line of one colour and height (px) under every list item but the last. */
public class ColorDividerDecoration extends RecyclerView.ItemDecoration {

    private final int height;
    /**
     * One Paint is shared by all draws. Its colour is set once in the constructor.
     */
    private final Paint paint = new Paint();

    public ColorDividerDecoration(int height, int color) {
        this.height = height;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With no adapter the count is 0, so no item gets space.
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // For 5 items, positions 0–3 get the height at their bottom and position 4 gets none.
        outRect.set(0, 0, 0, position < count - 1 ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The line spans the list's width minus its left and right padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Children without a divider, the last item included, are skipped.
            if (parent.getChildAdapterPosition(child) >= count - 1) {
                continue;
            }
            // Adding translationY keeps the line under its item while the item is animating.
            float top = child.getBottom() + child.getTranslationY();
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
