/*
 * Applies each frame of the call button's colour animation from onPhoneNumberChanged as the
 * button's background tint. The animated value must be an Integer ARGB colour, which ArgbEvaluator
 * produces.
 */
package com.elvavo.elvavo.ui.call;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;

class BackgroundTintUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final KeyPadFragment keyPadFragment;

    BackgroundTintUpdateListener(KeyPadFragment keyPadFragment) {
        this.keyPadFragment = keyPadFragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        keyPadFragment.callButton.setBackgroundTintList(ColorStateList.valueOf((Integer) animation.getAnimatedValue()));
    }
}
