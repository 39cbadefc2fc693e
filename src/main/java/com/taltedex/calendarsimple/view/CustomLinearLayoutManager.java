/*
 * A LinearLayoutManager whose vertical scrolling can be turned off at runtime: with
 * setScrollEnabled(false), canScrollVertically reports false whatever the orientation allows.
 */
package com.taltedex.calendarsimple.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

}
