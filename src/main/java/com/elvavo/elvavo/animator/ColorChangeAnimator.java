/*
 * Fades a view's background from one ARGB color to another. Each animateColor call starts its own
 * animator using the shared interpolator, and ArgbEvaluator blends every channel separately.
 */
package com.elvavo.elvavo.animator;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

public class ColorChangeAnimator {

    private Interpolator interpolator;


    public ColorChangeAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void animateColor(final View view, int startColor, int endColor, long duration) {
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        colorAnimator.setDuration(duration);
        colorAnimator.setInterpolator(interpolator);
        // Each frame passes the blended int to setBackgroundColor, which replaces any existing
        // background.
        colorAnimator.addUpdateListener(animation -> view.setBackgroundColor((int) animation.getAnimatedValue()));
        colorAnimator.start();
    }
}
