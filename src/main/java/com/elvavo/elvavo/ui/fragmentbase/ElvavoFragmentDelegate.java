package com.elvavo.elvavo.ui.fragmentbase;

import android.support.v4.app.Fragment;

/**
 * Passes drawer movements on to the fragment shown in the main content area. A screen opened from
 * a drawer row builds its heavy content only when the drawer has finished closing.
 */
public class ElvavoFragmentDelegate {

    /**
     * Drawer callbacks of a screen opened from the drawer: prepareDrawerClose when the drawer starts
     * to close over it, onDrawerClosed when it is closed.
     */
    public interface IDrawerAnimationCallbacks {
        void prepareDrawerClose();

        void onDrawerClosed();
    }

    private ElvavoFragmentDelegate() {
    }

    public static void dispatchDrawerClosing(Fragment fragment) {
        if (fragment instanceof IDrawerAnimationCallbacks && fragment.isAdded()) {
            ((IDrawerAnimationCallbacks) fragment).prepareDrawerClose();
        }
    }

    /** The screen's own pages (child fragments, such as the store's category lists) hear it too. */
    public static void dispatchDrawerClosed(Fragment fragment) {
        if (fragment instanceof IDrawerAnimationCallbacks && fragment.isAdded()) {
            ((IDrawerAnimationCallbacks) fragment).onDrawerClosed();
        }
        if (fragment != null && fragment.isAdded()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                dispatchDrawerClosed(child);
            }
        }
    }
}
