/*
 * Gives a TextView a solid background with rounded corners, built from a colour and a radius in
 * dp.
 */
package com.taltedex.calendarsimple.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView on a rounded background of one colour. */
public class RoundTextView extends TextView {

    public RoundTextView(Context context) {
        super(context);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A background of color with corners of radius dp. */
    public void setRoundBackground(int color, int radius) {
        // Each call creates a new drawable and replaces any earlier background.
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // Converts dp to pixels: a radius of 4 on a density of 2 gives 8 px.
        background.setCornerRadius(radius * getResources().getDisplayMetrics().density);
        setBackgroundDrawable(background);
    }
}
