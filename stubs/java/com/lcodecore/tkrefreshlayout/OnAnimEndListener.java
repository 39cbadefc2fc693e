/*
 * Stand-in for the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout): the callback a
 * header calls when its finishing animation ends.
 */
package com.lcodecore.tkrefreshlayout;

public interface OnAnimEndListener {
    void onAnimEnd();
}
