/*
 * A ViewPager subclass that measures and builds exactly like ViewPager, since both constructors
 * and onMeasure only call the parent.
 */
package com.taltedex.calendarsimple.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public CustomViewPager(Context context,AttributeSet attr){
        super(context,attr);
    }
}
