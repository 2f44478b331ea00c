package com.elvavo.elvavo.im.share.location;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;

/**
 * beginDelayedTransition must come before the constraint set is applied. It records the current
 * layout so that changes made after it are animated.
 */
class PreviewLocationFragment$ApplyCardConstraintsRunnable implements Runnable {
    final PreviewLocationFragment fragment;
    final ConstraintLayout layout;
    final Transition transition;
    final ConstraintSet constraintSet;

    PreviewLocationFragment$ApplyCardConstraintsRunnable(PreviewLocationFragment fragment, ConstraintLayout layout, Transition transition, ConstraintSet constraintSet) {
        this.fragment = fragment;
        this.layout = layout;
        this.transition = transition;
        this.constraintSet = constraintSet;
    }

    @Override
    public void run() {
        TransitionManager.beginDelayedTransition(layout, transition);
        constraintSet.applyTo(layout);
    }
}
