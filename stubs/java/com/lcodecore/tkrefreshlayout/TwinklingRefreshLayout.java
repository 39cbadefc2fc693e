/*
 * Stand-in for the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout), which no
 * registry serves: a small working pull-to-refresh layout with the members the app calls. It holds
 * one content child; pulling down while the content is at its top moves the content and the
 * header down (half the finger's way, at most the maximum header height); releasing past the header
 * height starts a refresh and calls the listener's onRefresh, until finishRefreshing.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private IHeaderView headerView;
    private RefreshListenerAdapter listener;
    private float headerHeight;
    private float maxHeadHeight;
    private boolean refreshing;
    private float downY;
    private float offset;
    private final int touchSlop;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = 40 * density;
        maxHeadHeight = 120 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(IHeaderView header) {
        if (headerView != null) {
            removeView(headerView.getView());
        }
        headerView = header;
        if (header != null) {
            addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, (int) maxHeadHeight));
            moveTo(offset);
        }
    }

    /** The height in dp past which a released pull refreshes. */
    public void setHeaderHeight(float dp) {
        headerHeight = dp * getResources().getDisplayMetrics().density;
    }

    /** The farthest, in dp, that a pull moves the content. */
    public void setMaxHeadHeight(float dp) {
        maxHeadHeight = dp * getResources().getDisplayMetrics().density;
        if (headerView != null) {
            headerView.getView().getLayoutParams().height = (int) maxHeadHeight;
            headerView.getView().requestLayout();
        }
    }

    /** This layout has no pull-up loading, so a pull up never loads more. */
    public void setEnableLoadmore(boolean enable) {
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    /** Shows the header at its height and refreshes, as a released pull does. */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        moveTo(headerHeight);
        if (headerView != null) {
            headerView.startAnim(maxHeadHeight, headerHeight);
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void finishRefreshing() {
        if (!refreshing && offset == 0) {
            return;
        }
        refreshing = false;
        if (headerView != null) {
            headerView.onFinish(new OnAnimEndListener() {
                @Override
                public void onAnimEnd() {
                    moveTo(0);
                    headerView.reset();
                }
            });
        }
        // Unlike the library, which animates the content back up, this stub moves it to the top at
        // once, before the header's finishing animation ends; onAnimEnd then only repeats the move
        // and resets the header.
        moveTo(0);
    }

    private View content() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (headerView == null || child != headerView.getView()) {
                return child;
            }
        }
        return null;
    }

    private void moveTo(float y) {
        offset = y;
        View content = content();
        if (content != null) {
            content.setTranslationY(y);
        }
        if (headerView != null) {
            headerView.getView().setTranslationY(y - maxHeadHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                View content = content();
                boolean atTop = content == null || !content.canScrollVertically(-1);
                if (atTop && ev.getY() - downY > touchSlop) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = Math.max(0, Math.min(maxHeadHeight, (ev.getY() - downY) / 2));
                moveTo(y);
                if (headerView != null) {
                    headerView.onPullingDown(y / headerHeight, maxHeadHeight, headerHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (headerView != null) {
                    headerView.onPullReleasing(offset / headerHeight, maxHeadHeight, headerHeight);
                }
                if (offset >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else {
                    moveTo(0);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
