/*
 * SwipeRefreshLayout uses these to choose which ends may be pulled and to report which end
 * refreshed.
 */
package com.taltedex.calendarsimple.view.swipe2refresh;

/** Which pulls refresh: down at the top, up at the bottom, or both. */
public enum RefreshDirection {
    TOP,
    BOTTOM,
    BOTH
}
