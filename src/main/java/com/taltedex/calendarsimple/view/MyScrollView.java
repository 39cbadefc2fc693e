/*
 * Passes the vertical scroll offset of a ScrollView to one optional listener every time the
 * platform reports a scroll change. Horizontal offsets are dropped, and with no listener set it
 * behaves like a plain ScrollView.
 */
package com.taltedex.calendarsimple.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that reports its scroll position to a ScrollListener. */
public class MyScrollView extends ScrollView {

    public interface ScrollListener {
        void onScroll(int scrollY);
    }

    /**
     * At most one listener; a later setScrolListener call replaces it, and null turns reporting
     * off.
     */
    private ScrollListener scrollListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrolListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the view's own scroll handling is done before the listener
        // hears of it.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Only the new top offset t is passed on.
            scrollListener.onScroll(t);
        }
    }
}
