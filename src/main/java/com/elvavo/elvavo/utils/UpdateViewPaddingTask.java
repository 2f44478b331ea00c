/*
 * Animates a view's four paddings, in left, top, right, bottom order, from their values at
 * construction to given targets. The duration in milliseconds equals the largest change on any
 * side, so each pixel takes one millisecond. applyTransformation then sets every side along an
 * accelerating curve.
 */
package com.elvavo.elvavo.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class UpdateViewPaddingTask extends Animation {
    private View view;
    private int[] originalPadding;
    private int[] targetPadding;
    private int[] paddingDelta;
    private final int sides = 4;

    public UpdateViewPaddingTask(View view, int left, int top, int right, int bottom) {
        this.view = view;
        originalPadding = new int[] { this.view.getPaddingLeft(), this.view.getPaddingTop(), this.view.getPaddingRight(), this.view.getPaddingBottom()};
        targetPadding = new int[] {left, top, right, bottom};
        paddingDelta = new int[sides];

        int largestDelta = -1;
        for (int i = 0; i < sides; i++) {
            paddingDelta[i] = originalPadding[i] - targetPadding[i];

            if (largestDelta == -1) {
                largestDelta = Math.abs(paddingDelta[i]);
            } else {
                largestDelta = Math.max(largestDelta, Math.abs(paddingDelta[i]));
            }
        }

        // Going from (0,10,0,0) to (8,0,0,0) gives deltas -8,10,0,0 and a 10 ms duration; if no
        // side changes, the duration is 0.
        setDuration(largestDelta);
        setInterpolator(view.getContext(), android.R.anim.accelerate_interpolator);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (view != null) {
            int[] newPadding = new int[sides];

            for (int i = 0; i < sides; i++) {
                if (paddingDelta[i] != 0) {
                    // The delta is start minus target, so subtracting delta times progress moves a
                    // side from its start at time 0 to its target at time 1. Going from 10 to 0 at
                    // time 0.55 gives 10 - 5 = 5, since the cast truncates. Sides with no change
                    // are simply set to their target.
                    newPadding[i] = originalPadding[i] - ((int) (paddingDelta[i] * interpolatedTime));
                } else {
                    newPadding[i] = targetPadding[i];
                }
            }

            view.setPadding(newPadding[0],newPadding[1],newPadding[2],newPadding[3]);
        }
    }
}
