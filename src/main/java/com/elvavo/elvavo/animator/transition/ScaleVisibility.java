/*
 * Runs a Fade and a Scale together, so views fade and resize over one shared duration.
 */
package com.elvavo.elvavo.animator.transition;

import android.support.transition.Fade;
import android.support.transition.TransitionSet;

public class ScaleVisibility extends TransitionSet {

    public ScaleVisibility() {
        setOrdering(ORDERING_TOGETHER);
        addTransition(new Fade()).addTransition(new Scale());
    }
}
