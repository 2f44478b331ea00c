package com.elvavo.elvavo.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.view.WindowCallbackWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.Interpolator;

import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrListener;
import com.r0adkll.slidr.model.SlidrPosition;
import com.r0adkll.slidr.widget.slidraware.SlidrAwareScrollable;
import com.r0adkll.slidr.widget.slidraware.SlidrAwareViewProvider;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Slide-to-close for full-screen viewers (an activity slid up or down closes) and for fragments on
 * a back stack (slid to the right from the left edge pops it). A slide starts only when every
 * view the provider lists is at its edge on the slide's side (SlidrAwareScrollable), so a zoomed
 * picture or a scrolled strip keeps its own drag.
 */
public class SlideToCloseHandler {

    private SlideToCloseHandler() {
    }

    /**
     * Attaches to an activity whose content view is set. The listener hears the slide; the
     * interpolator is the curve it applies to its own background fade (the panel itself follows
     * the finger).
     */
    public static SlidrInterface attachSlideToClose(Activity activity, Interpolator interpolator,
                                                    SlidrListener listener, SlidrAwareViewProvider provider) {
        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.VERTICAL)
                .listener(listener)
                .build();
        SlidrInterface slidr = Slidr.attach(activity, config);
        installGate(activity.getWindow(), slidr, SlidrPosition.VERTICAL, provider, null);
        return slidr;
    }

    /**
     * Attaches to a fragment whose view is in its container (from onViewCreated on): sliding it
     * away pops the back stack.
     */
    public static SlidrInterface attachSlideToCloseToFragment(Fragment fragment, SlidrListener listener,
                                                              SlidrAwareViewProvider provider) {
        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .edge(true)
                .listener(listener)
                .build();
        final View view = fragment.getView();
        SlidrInterface slidr = Slidr.replace(view, config);
        installGate(fragment.getActivity().getWindow(), slidr, SlidrPosition.LEFT, provider, fragment);
        removePanelWithView(fragment, view);
        return slidr;
    }

    /**
     * The slide panel now stands in the container in place of the fragment's view, so the
     * fragment manager (which removes only the view) cannot take it away: it goes with the view.
     */
    private static void removePanelWithView(final Fragment fragment, final View view) {
        final FragmentManager fragmentManager = fragment.getFragmentManager();
        fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                if (f != fragment) {
                    return;
                }
                fragmentManager.unregisterFragmentLifecycleCallbacks(this);
                ViewParent panel = view.getParent();
                if (panel instanceof ViewGroup && panel.getParent() instanceof ViewGroup) {
                    ((ViewGroup) panel.getParent()).removeView((View) panel);
                }
            }
        }, false);
    }

    /**
     * Locks or unlocks the slide at the start of each gesture, before the slide panel sees it.
     * A fragment's gate stands aside once the fragment is gone.
     */
    private static void installGate(final Window window, final SlidrInterface slidr, final SlidrPosition position,
                                    final SlidrAwareViewProvider provider, Fragment fragment) {
        final WeakReference<Fragment> fragmentRef = fragment != null ? new WeakReference<>(fragment) : null;
        final SlidrInterface[] slidrHolder = {slidr};
        final SlidrAwareViewProvider[] providerHolder = {provider};
        final Window.Callback previous = window.getCallback();
        final Window.Callback gate = new WindowCallbackWrapper(previous) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && slidrHolder[0] != null) {
                    Fragment owner = fragmentRef != null ? fragmentRef.get() : null;
                    if (fragmentRef == null || (owner != null && owner.isAdded())) {
                        if (allAtEdge(providerHolder[0], position)) {
                            slidrHolder[0].unlock();
                        } else {
                            slidrHolder[0].lock();
                        }
                    }
                }
                return super.dispatchTouchEvent(event);
            }
        };
        window.setCallback(gate);
        if (fragment != null) {
            final FragmentManager fragmentManager = fragment.getFragmentManager();
            fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                    if (f != fragmentRef.get()) {
                        return;
                    }
                    fragmentManager.unregisterFragmentLifecycleCallbacks(this);
                    slidrHolder[0] = null;
                    providerHolder[0] = null;
                    if (window.getCallback() == gate) {
                        window.setCallback(previous);
                    }
                }
            }, false);
        }
    }

    private static boolean allAtEdge(SlidrAwareViewProvider provider, SlidrPosition position) {
        List<SlidrAwareScrollable> scrollables = provider != null ? provider.w() : null;
        if (scrollables != null) {
            for (SlidrAwareScrollable scrollable : scrollables) {
                if (scrollable != null && !scrollable.a(position)) {
                    return false;
                }
            }
        }
        return true;
    }
}
