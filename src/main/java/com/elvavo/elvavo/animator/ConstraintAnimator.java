package com.elvavo.elvavo.animator;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.elvavo.elvavo.animator.item.ScaleVisibilityItem;
import com.elvavo.elvavo.animator.transition.ScaleVisibility;

import java.util.List;

public class ConstraintAnimator {

    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    private final ConstraintLayout layout;

    public ConstraintAnimator(ConstraintLayout layout) {
        this.layout = layout;
    }

    /**
     * beginDelayedTransition is called before dest.applyTo, since it only animates changes the layout
     * makes after that call. With animate false the new state shows at once.
     */
    public void applyItem(ScaleVisibilityItem item, boolean animate) {
        ConstraintSet dest = new ConstraintSet();
        dest.clone(layout);
        item.applyTo(dest);

        if (animate) {
            Transition transition = new ScaleVisibility();
            transition.setDuration(250);
            transition.setInterpolator(interpolator);
            TransitionManager.beginDelayedTransition(layout, transition);
        }

        dest.applyTo(layout);
    }

    /**
     * Every item goes into one ConstraintSet, so all of them change in a single transition. An
     * empty list still runs dest.clone and dest.applyTo.
     */
    public void applyItems(List<ScaleVisibilityItem> items, boolean animate) {
        ConstraintSet dest = new ConstraintSet();
        dest.clone(layout);

        for (ScaleVisibilityItem item : items) {
            item.applyTo(dest);
        }

        if (animate) {
            Transition transition = new ScaleVisibility();
            transition.setDuration(250);
            transition.setInterpolator(interpolator);
            TransitionManager.beginDelayedTransition(layout, transition);
        }

        dest.applyTo(layout);
    }
}
