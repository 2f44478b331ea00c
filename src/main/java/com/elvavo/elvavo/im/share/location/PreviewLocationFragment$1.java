package com.elvavo.elvavo.im.share.location;

import android.support.transition.Transition;

/**
 * Listener for the card transition. Only the first callback acts, on both floating buttons; the
 * other three are empty.
 */
class PreviewLocationFragment$1 implements Transition.TransitionListener {
    final PreviewLocationFragment fragment;

    PreviewLocationFragment$1(PreviewLocationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(Transition transition) {
        this.fragment.localFab.a();
        this.fragment.routesFab.a();
    }

    @Override
    public void b(Transition transition) {

    }

    @Override
    public void c(Transition transition) {

    }

    @Override
    public void d(Transition transition) {

    }
}
