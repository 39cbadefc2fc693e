/*
 * A GridLayoutManager that makes the RecyclerView as large as all its items and never scrolls
 * vertically. onMeasure binds and measures every item through the recycler, and measureChild
 * writes each size into the shared childSize buffer. The sizes are grouped by span count into rows
 * (vertical) or columns (horizontal) and summed. The total is then resolved against the parent's
 * measure spec, so no scrolling is needed.
 */
package com.taltedex.calendarsimple.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class GridAutofitLayoutManager extends GridLayoutManager {

    /**
     * Reused buffer that measureChild writes into: [0] width and [1] height, margins and
     * decoration insets included.
     */
    private int[] childSize = new int[2];

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        final int N = getSpanCount();
        int preRowWidth = 0;
        int preColHeight = 0;
        int totalWith = 0;
        int totalHeight = 0;

        // Every item is bound and measured on every measure pass, so the work grows with the item
        // count.
        for (int i = 0; i < getItemCount(); i++) {
            // The size in an UNSPECIFIED spec is ignored, so passing i does not limit the child.
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);
            if (i % N == 0) {
                /**换行*/
                preRowWidth = childSize[0];
                preColHeight = childSize[1];
            } else {
                /**换列*/
                if (getOrientation() == LinearLayout.VERTICAL) {
                    preRowWidth += childSize[0];
                    preColHeight = Math.max(preColHeight, childSize[1]);
                } else {
                    preRowWidth = Math.max(preRowWidth, childSize[0]);
                    preColHeight += childSize[1];
                }
            }

            // A group closes at its last span slot or at the last item; e.g. vertical, N = 3, four
            // 100x50 items make rows 300 and 100 wide, so the width is 300 and the height is 100.
            if (i % N == N - 1 || i == getItemCount() - 1) {
                if (getOrientation() == LinearLayout.VERTICAL) {
                    totalWith = Math.max(totalWith, preRowWidth);
                    totalHeight += preColHeight;
                } else {
                    totalWith += preRowWidth;
                    totalHeight = Math.max(totalHeight, preColHeight);
                }
            }
        }

        // EXACTLY keeps the parent's size, AT_MOST caps the content size at it, and UNSPECIFIED
        // takes the content size.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                widthSize = widthSize;
                break;
            case View.MeasureSpec.AT_MOST:
                widthSize = Math.min(widthSize, totalWith);
                break;
            case View.MeasureSpec.UNSPECIFIED:
                widthSize = totalWith;
                break;
            default:
                break;
        }
        // 重测高度
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                heightSize = heightSize;
                break;
            case View.MeasureSpec.AT_MOST:
                heightSize = Math.min(heightSize, totalHeight);
                break;
            case View.MeasureSpec.UNSPECIFIED:
                heightSize = totalHeight;
                break;
            default:
                break;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] dimensions) {
        View view = recycler.getViewForPosition(position);
        if (view == null) {
            return;
        }
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
        // The layout manager's padding is taken off the spec before the child's own layout size is
        // applied.
        view.measure(ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width), ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height));
        dimensions[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
        dimensions[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;

        final Rect decorInsets = new Rect();
        // Adds the space that attached ItemDecorations reserve around this item.
        calculateItemDecorationsForChild(view,decorInsets);

        dimensions[0] += decorInsets.left;
        dimensions[0] += decorInsets.right;
        dimensions[1] += decorInsets.top;
        dimensions[1] += decorInsets.bottom;
        // The measured view goes back to the pool so layout can bind it again.
        recycler.recycleView(view);

    }

    @Override
    public boolean canScrollVertically() {
        /**强制GridView 不能滚动*/
        return false;
    }

    public GridAutofitLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
