/*
 * Checks that SwipeRefreshLayout starts a refresh only for pulls in its configured direction that
 * are long enough, and never while disabled. layout builds a fresh layout with one child inside a
 * set-up activity and clears the shared field. That field is filled by the listener with the
 * direction it reports. drag sends a full down, move and up sequence.
 */
package com.taltedex.calendarsimple.view.swipe2refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshLayoutTest {

    /**
     * null means no refresh was reported since the last reset.
     */
    private RefreshDirection refreshed;

    private SwipeRefreshLayout layout(RefreshDirection direction) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeRefreshLayout layout = new SwipeRefreshLayout(activity);
        layout.addView(new View(activity));
        layout.setDirection(direction);
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshDirection d) {
                refreshed = d;
            }
        });
        // The layout is set as the content view so it is attached to a window before touches
        // arrive.
        activity.setContentView(layout);
        refreshed = null;
        return layout;
    }

    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Ten evenly spaced moves; from 100 to 800 each step adds 70 pixels.
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullsRefreshOnlyAtTheirEnds() {
        SwipeRefreshLayout bottomOnly = layout(RefreshDirection.BOTTOM);
        drag(bottomOnly, 100, 800);
        assertNull(refreshed);
        drag(bottomOnly, 800, 100);
        // With BOTTOM only, pulling down does nothing, while pushing up reports a bottom refresh.
        assertEquals(RefreshDirection.BOTTOM, refreshed);

        SwipeRefreshLayout both = layout(RefreshDirection.BOTH);
        drag(both, 100, 800);
        assertEquals(RefreshDirection.TOP, refreshed);
        // The running refresh is ended and the field cleared before the next drag is checked.
        both.setRefreshing(false);
        refreshed = null;
        // A 30-pixel pull is too short to start a refresh.
        drag(both, 100, 130);
        assertNull(refreshed);

        // A disabled layout ignores even a full-length pull.
        both.setEnabled(false);
        drag(both, 100, 800);
        assertNull(refreshed);
    }
}
