/*
 * Stand-in for the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout): the listener a
 * screen subclasses; onRefresh runs when a pull is released past the header height or
 * startRefresh is called.
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
