/*
 * Applies the one-time slide-in from onPhoneNumberChanged, moving the rate and balance rows by the
 * same offset on each frame so they travel together until both reach 0.
 */
package com.elvavo.elvavo.ui.call;

import android.animation.ValueAnimator;

class TranslationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final KeyPadFragment keyPadFragment;

    TranslationUpdateListener(KeyPadFragment keyPadFragment) {
        this.keyPadFragment = keyPadFragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float offset = (float) animation.getAnimatedValue();
        keyPadFragment.ratesContainer.setTranslationY(offset);
        keyPadFragment.balanceContainer.setTranslationY(offset);
    }
}
