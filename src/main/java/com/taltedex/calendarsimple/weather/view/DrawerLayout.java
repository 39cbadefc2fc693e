/*
 * Subclasses the support library's DrawerLayout and only forwards its three standard constructors,
 * so layouts can name it under this package.
 */
package com.taltedex.calendarsimple.weather.view;

import android.content.Context;
import android.util.AttributeSet;

/** The weather screen's drawer: the support library's DrawerLayout. */
public class DrawerLayout extends android.support.v4.widget.DrawerLayout {

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
