/*
 * Slides a view vertically by its own measured height, or back to its resting place, by animating
 * translationY from whatever value it has now. The direction helpers supply the sign of the move.
 */
package com.elvavo.elvavo.animator;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

public class HeightMovingAnimator {

    private Interpolator interpolator;

    public HeightMovingAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void animateHeight(final View view, boolean show, int direction, long duration) {
        // For a 120 px tall view shown upward, the end is 120 * -1 = -120. Hiding always goes to
        // 0, whatever the direction. An unmeasured view has height 0 and does not move.
        float endPosition = show ? view.getMeasuredHeight() * direction : 0;
        ValueAnimator slideAnimator = ValueAnimator.ofFloat(view.getTranslationY(), endPosition);
        slideAnimator.setDuration(duration);
        slideAnimator.setInterpolator(interpolator);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setTranslationY(value);
            }
        });
        slideAnimator.start();
    }

    public int getDirectionUp() {
        return -1;
    }

    public int getDirectionDown() {
        return 1;
    }
}
