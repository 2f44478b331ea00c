package com.elvavo.elvavo.im.share.zalnomex;

import android.animation.ValueAnimator;
import android.widget.LinearLayout;

/**
 * Update listener for the expand animation. Values 0 to 1 map to heights fragmentHeight up to
 * fragmentHeight + heightDelta.
 */
class ZalnomexShareFragment$ExpandHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ZalnomexShareFragment fragment;
    final int heightDelta;

    ZalnomexShareFragment$ExpandHeightUpdateListener(ZalnomexShareFragment shareFragment, int delta) {
        fragment = shareFragment;
        heightDelta = delta;
    }

    public void onAnimationUpdate(ValueAnimator valueanimator) {
        float f = (Float) valueanimator.getAnimatedValue();
        LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) fragment.zalnomexLayout.getLayoutParams();
        // The cast truncates toward zero, e.g. 0.5 * 1080 + 600 = 1140.
        layoutparams.height = (int) (heightDelta * f) + fragment.fragmentHeight;
        fragment.zalnomexLayout.setLayoutParams(layoutparams);
    }
}
