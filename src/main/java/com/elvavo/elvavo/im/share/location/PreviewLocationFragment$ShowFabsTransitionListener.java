package com.elvavo.elvavo.im.share.location;

import android.support.transition.Transition;

/**
 * Listener for the card transition. Only the first callback acts, on both floating buttons; the
 * other three are empty.
 */
class PreviewLocationFragment$ShowFabsTransitionListener implements Transition.TransitionListener {
    final PreviewLocationFragment fragment;

    PreviewLocationFragment$ShowFabsTransitionListener(PreviewLocationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTransitionStart(Transition transition) {
        this.fragment.localFab.show();
        this.fragment.routesFab.show();
    }

    @Override
    public void onTransitionEnd(Transition transition) {

    }

    @Override
    public void onTransitionCancel(Transition transition) {

    }

    @Override
    public void onTransitionPause(Transition transition) {

    }

    @Override
    public void onTransitionResume(Transition transition) {

    }
}
