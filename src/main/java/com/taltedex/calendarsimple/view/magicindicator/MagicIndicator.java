/*
 * A FrameLayout with the constructors for code and XML inflation; it adds no behaviour of its own.
 */
package com.taltedex.calendarsimple.view.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The holder of a pager's tab indicator. */
public class MagicIndicator extends FrameLayout {

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
