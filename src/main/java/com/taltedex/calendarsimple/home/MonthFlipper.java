/*
 * Wraps ViewSwitcher so pages such as DateGrid can fill the hidden child through getNextView and
 * then flip to it. The three flip methods differ only in animation. flipNext uses whatever
 * animations are set, flipWithoutAnimation drops them for one flip and then restores them, and
 * startFlip adds a callback that runs when the incoming animation ends.
 */
package com.taltedex.calendarsimple.home;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewSwitcher;

/**
 * Two pages: the one on screen and the one filled off screen before a flip.
 */
public class MonthFlipper extends ViewSwitcher {

    public MonthFlipper(Context context) {
        super(context);
    }

    /** The page that is not on screen. */
    @Override
    public View getNextView() {
        // Returns index 0 or 1 only, so the switcher is expected to hold exactly two children.
        return getChildAt(getDisplayedChild() == 0 ? 1 : 0);
    }

    /**
     * Shows the other page with the in/out animations that are set.
     */
    public void flipNext() {
        showNext();
    }

    public void flipWithoutAnimation() {
        // The current animations are saved and restored, so the next animated flip behaves as
        // before.
        Animation in = getInAnimation();
        Animation out = getOutAnimation();
        setInAnimation(null);
        setOutAnimation(null);
        showNext();
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * Flips and runs onEnd when the incoming page's animation has ended (at once without one).
     */
    public void startFlip(final Runnable onEnd) {
        Animation in = getInAnimation();
        if (in == null) {
            showNext();
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is removed on end, so a later flip with the same Animation object
                // does not run this onEnd again.
                animation.setAnimationListener(null);
                if (onEnd != null) {
                    onEnd.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The listener is set before showNext, because showNext starts the incoming animation.
        showNext();
    }
}
