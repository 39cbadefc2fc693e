/*
 * Holds one shared instance of each week flip animation. Each is created once when the class loads
 * and is shared by every view that uses it.
 */
package com.taltedex.calendarsimple.utils;

import android.view.animation.Animation;

import com.taltedex.calendarsimple.anim.AnimationUtil;

/** The week strip's flips, the same slides as AnimationUtil's. */
public class FlipAnimations {

    public static final Animation nextIn = AnimationUtil.nextInAnimation();
    public static final Animation nextOut = AnimationUtil.nextOutAnimation();
    public static final Animation previousIn = AnimationUtil.previousInAnimation();
    public static final Animation previousOut = AnimationUtil.previousOutAnimation();
}
