/*
 * Builds horizontal slide animations measured in the view's own width, each lasting DURATION
 * milliseconds.
 */
package com.taltedex.calendarsimple.anim;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** Page flips: the next page comes in from the right, the previous one from the left. */
public class AnimationUtil {

    private static final long DURATION = 300;

    private static Animation slide(float fromX, float toX) {
        TranslateAnimation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        a.setDuration(DURATION);
        return a;
    }

    public static Animation nextInAnimation() {
        // Moves in from one width to the right. Its pair, nextOutAnimation, moves the old page one
        // width to the left, and the previous pair mirrors both.
        return slide(1, 0);
    }

    public static Animation nextOutAnimation() {
        return slide(0, -1);
    }

    public static Animation previousInAnimation() {
        return slide(-1, 0);
    }

    public static Animation previousOutAnimation() {
        return slide(0, 1);
    }
}
