package com.elvavo.elvavo.ui.channel.chatroom;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;
import android.view.animation.Interpolator;

import com.elvavo.elvavo.utils.UiUtils;
import com.r0adkll.slidr.model.SlidrListener;

class ChannelImagePostActivity$SlideToCloseListener implements SlidrListener {
    final ChannelImagePostActivity activity;
    final Interpolator interpolator;

    ChannelImagePostActivity$SlideToCloseListener(ChannelImagePostActivity activity, Interpolator interpolator) {
        this.activity = activity;
        this.interpolator = interpolator;
    }

    @Override
    public void onSlideStateChanged(int state) {
        // Hide the toolbar and bottom panel while the slider is not idle
        int visibility = state == ViewDragHelper.STATE_IDLE ? View.VISIBLE : View.INVISIBLE;
        activity.bottomPanel.setVisibility(visibility);
        activity.toolbar.setVisibility(visibility);
    }

    @Override
    public void onSlideChange(float offsetPercent) {
        // AccelerateInterpolator with its default factor gives t². For example, an offset of 0.5
        // passes 0.25 as the first argument, with all colour channels 0.
        float offsetFactor = interpolator.getInterpolation(offsetPercent);
        activity.rootView.setBackgroundColor(UiUtils.argbToInt(offsetFactor, 0.0F, 0.0F, 0.0F));
    }

    @Override
    public void onSlideOpened() {
    }

    @Override
    public void onSlideClosed() {
    }
}
