/*
 * A support-library Transition that records each view's scale before and after a scene change and
 * tweens between the two. Both capture hooks store the same two keys through captureValues.
 * createAnimator reads the keys back and builds one animator holding one property holder per axis.
 */
package com.elvavo.elvavo.animator.transition;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.support.transition.Transition;
import android.support.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animates scaleX and scaleY between the values captured at the start and the end for each view.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class Scale extends Transition {

    /**
     * Prefixed with the class name so these keys stay distinct from values other transitions put
     * in the same TransitionValues map.
     */
    private static final String PROPERTY_SCALE_X = Scale.class.getName() + ":ScaleX";
    private static final String PROPERTY_SCALE_Y = Scale.class.getName() + ":ScaleY";

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        // A view absent from either the start or the end scene gets no scale animation from this
        // transition.
        if (startValues == null || endValues == null) {
            return null;
        }

        final View view = endValues.view;
        // The casts unbox the Float values stored by captureValues.
        float startScaleX = (float) startValues.values.get(PROPERTY_SCALE_X);
        float endScaleX = (float) endValues.values.get(PROPERTY_SCALE_X);

        float startScaleY = (float) startValues.values.get(PROPERTY_SCALE_Y);
        float endScaleY = (float) endValues.values.get(PROPERTY_SCALE_Y);

        // At least one axis must differ. If neither axis changes, no animator is made and the view is
        // left at its end scale.
        if ((startScaleX != endScaleX) || (startScaleY != endScaleY)) {
            ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofFloat(PROPERTY_SCALE_X, startScaleX, endScaleX),
                    PropertyValuesHolder.ofFloat(PROPERTY_SCALE_Y, startScaleY, endScaleY));
            // The holder names double as lookup keys for getAnimatedValue, so each frame sets both
            // axes. Going from 0 to 1, both axes are 0.5 at half progress.
            animator.addUpdateListener(animation -> {
                view.setScaleX((float) animation.getAnimatedValue(PROPERTY_SCALE_X));
                view.setScaleY((float) animation.getAnimatedValue(PROPERTY_SCALE_Y));
            });
            return animator;
        }

        return null;
    }

    /**
     * Reading from the live view gives the start values from before the scene change and the end
     * values from after it.
     */
    private void captureValues(TransitionValues transitionValues) {
        if (transitionValues.view != null) {
            transitionValues.values.put(PROPERTY_SCALE_X, transitionValues.view.getScaleX());
            transitionValues.values.put(PROPERTY_SCALE_Y, transitionValues.view.getScaleY());
        }
    }
}
