/*
 * Holds one strip message with its start position, its colour already resolved and its speed and
 * text scale. BarrageView reads these fields directly, moves x every frame and may overwrite y
 * when the item is added.
 */
package com.taltedex.calendarsimple.weather.barrage;

import android.content.Context;
import android.text.SpannableString;

/**
 * One message of the message strip: its text, where it starts (x, y), its colour resource, its
 * speed (0 = the strip's default) and its text scale.
 */
public class BarrageItem {

    final SpannableString text;
    float x;
    float y;
    final int color;
    final int speed;
    final float textScale;

    public BarrageItem(Context context, SpannableString text, int x, int y, int colorRes, int speed, float textScale) {
        this.text = text;
        this.x = x;
        this.y = y;
        // The colour resource is turned into a colour value once, at construction, so drawing
        // never has to look up resources.
        this.color = context.getResources().getColor(colorRes);
        this.speed = speed;
        this.textScale = textScale;
    }

    public CharSequence getText() {
        return text;
    }
}
