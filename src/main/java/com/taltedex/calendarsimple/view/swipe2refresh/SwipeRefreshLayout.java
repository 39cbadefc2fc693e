/*
 * A FrameLayout that adds a top and a bottom indicator line in its constructor. It treats its
 * first other child as the content and pulls that child by translation only. Interception begins a
 * pull when the content cannot scroll further that way, and onTouchEvent moves the content and
 * updates the indicator. Letting go past the threshold shows the loading line and calls the
 * listener. The refreshing flag then blocks touches until setRefreshing(false) resets everything.
 */
package com.taltedex.calendarsimple.view.swipe2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;

/**
 * Pull to refresh at the top, the bottom or both ends of its one content view. Pulling past the
 * threshold and letting go shows the "loading" line and calls the listener with the end that was
 * pulled; setRefreshing(false) hides it again.
 */
public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(RefreshDirection direction);
    }

    /**
     * TOP by default, so only a pull down at the top refreshes until setDirection changes it.
     */
    private RefreshDirection direction = RefreshDirection.TOP;
    private OnRefreshListener listener;
    /**
     * While true, both touch handlers pass events on untouched, so no new pull can start.
     */
    private boolean refreshing;
    private final TextView topIndicator;
    private final TextView bottomIndicator;
    private final int touchSlop;
    /**
     * The pull in pixels needed to refresh, which is also the height of each indicator line.
     */
    private final float threshold;
    /**
     * The Y of the last ACTION_DOWN; every pull distance is measured from here.
     */
    private float downY;
    /** The end being pulled: TOP or BOTTOM; null while not pulling. */
    private RefreshDirection pulling;
    /**
     * The content's current translation, kept so ACTION_UP can test it against the threshold.
     */
    private float offset;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The platform's scaled touch slop: a smaller finger movement never starts a pull.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        // 64 dp in pixels, for example 128 px on a density of 2.
        threshold = 64 * density;
        // threshold must already be set here, because the indicators use it as their height.
        topIndicator = indicator(context, Gravity.TOP);
        bottomIndicator = indicator(context, Gravity.BOTTOM);
    }

    private TextView indicator(Context context, int gravity) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(13);
        view.setTextColor(0xff888888);
        view.setVisibility(View.GONE);
        // Height equals the threshold; gravity keeps each line at its end of the layout.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) threshold, gravity);
        addView(view, lp);
        return view;
    }

    public void setDirection(RefreshDirection direction) {
        this.direction = direction;
    }

    /** The loading line takes the first colour. */
    public void setColorSchemeColors(int... colors) {
        if (colors != null && colors.length > 0) {
            // Only the first colour is used; null or an empty list changes nothing.
            topIndicator.setTextColor(colors[0]);
            bottomIndicator.setTextColor(colors[0]);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the loading line; it does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            // The end being pulled picks the line; when refreshing is started from code with no
            // pull, the top line is used.
            TextView shown = pulling == RefreshDirection.BOTTOM ? bottomIndicator : topIndicator;
            shown.setText(R.string.refresh_loading);
            shown.setVisibility(View.VISIBLE);
        } else {
            // Clearing the pull here is what ends a gesture after release, cancel or a finished
            // refresh.
            pulling = null;
            moveContent(0);
            topIndicator.setVisibility(View.GONE);
            bottomIndicator.setVisibility(View.GONE);
        }
    }

    private View content() {
        // The indicators were added in the constructor, so the content is the first child that is
        // neither of them.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != topIndicator && child != bottomIndicator) {
                return child;
            }
        }
        return null;
    }

    private boolean allows(RefreshDirection end) {
        // BOTH allows either end; otherwise only the end named by direction.
        return direction == RefreshDirection.BOTH || direction == end;
    }

    private void moveContent(float y) {
        offset = y;
        View content = content();
        if (content != null) {
            content.setTranslationY(y);
        }
    }

    /** Starts a pull when the finger has moved dy past the slop towards an end that refreshes. */
    private boolean startPull(float dy) {
        // A null content never blocks a pull.
        View content = content();
        if (dy > touchSlop && allows(RefreshDirection.TOP)
                && (content == null || !content.canScrollVertically(-1))) {
            pulling = RefreshDirection.TOP;
        } else if (-dy > touchSlop && allows(RefreshDirection.BOTTOM)
                && (content == null || !content.canScrollVertically(1))) {
            pulling = RefreshDirection.BOTTOM;
        }
        return pulling != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Disabled or busy: every event goes to the children.
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch clears any pull left from before, so a pull never carries over.
                downY = ev.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture from the child, which then arrive
                // in onTouchEvent.
                return startPull(ev.getY() - downY);
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            // While refreshing, the plain FrameLayout handling applies, so no pull can start.
            return super.onTouchEvent(ev);
        }
        // Returning true keeps the later events of the gesture coming here.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // no child took the touch: follow the gesture here
            downY = ev.getY();
            pulling = null;
            return true;
        }
        // Without a pull, every event except a MOVE that starts one is consumed and ignored.
        if (pulling == null && (ev.getActionMasked() != MotionEvent.ACTION_MOVE || !startPull(ev.getY() - downY))) {
            return true;
        }
        TextView indicator = pulling == RefreshDirection.TOP ? topIndicator : bottomIndicator;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger distance, so the content moves at half speed.
                float dy = (ev.getY() - downY) / 2;
                // The offset can only point towards the pulled end; dragging back past the start
                // point leaves it at 0.
                dy = pulling == RefreshDirection.TOP ? Math.max(0, dy) : Math.min(0, dy);
                // Limited to 1.5 times the threshold; for example with a threshold of 128 px, a
                // 400 px drag gives 200, which becomes 192.
                moveContent(Math.max(-threshold * 1.5f, Math.min(threshold * 1.5f, dy)));
                indicator.setVisibility(View.VISIBLE);
                // At or past the threshold the line shows the release text instead of the pull
                // text.
                boolean past = Math.abs(offset) >= threshold;
                indicator.setText(past ? R.string.refresh_release
                        : pulling == RefreshDirection.TOP ? R.string.refresh_pull_down : R.string.refresh_pull_up);
                return true;
            case MotionEvent.ACTION_UP:
                // Decided on the last offset, not the finger position at release.
                if (Math.abs(offset) >= threshold) {
                    RefreshDirection end = pulling;
                    moveContent(0);
                    // The content goes back first, then the loading line shows on the end still
                    // held in pulling.
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh(end);
                    }
                } else {
                    // A short pull springs back with no refresh.
                    setRefreshing(false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never refreshes, however far it was pulled.
                setRefreshing(false);
                return true;
            default:
                return true;
        }
    }
}
