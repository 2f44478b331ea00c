/*
 * Binds FacebookConnectFragment with ButterKnife. bind finds the required view with id connect,
 * stores it in mFacebookConnectButton, and routes its debounced clicks to onConnectClick. The
 * returned InnerUnbinder keeps the target and the view, so unbind can remove the listener and null
 * the field.
 */
package com.elvavo.elvavo.launch.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welvetra.wispiapp.R;

/**
 * ButterKnife binder for the connect button of FacebookConnectFragment
 */
public class FacebookConnectFragment$$ViewBinder<T extends FacebookConnectFragment>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails when the layout lacks the connect view, and the text names the
        // field and method in that error.
        view = finder.findRequiredView(source, R.id.connect, "field 'mFacebookConnectButton' " +
                "and method 'onConnectClick'");
        target.mFacebookConnectButton = view;
        // The unbinder keeps the view itself, so clearing the listener does not depend on the
        // fragment's field.
        unbinder.button = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onConnectClick(clicked);
            }
        });
        return unbinder;
    }

    /**
     * Creates the unbinder; subclasses may override.
     *
     * @param target the target that is bound
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    /**
     * Clears the bindings made by this binder.
     */
    protected static class InnerUnbinder<T extends FacebookConnectFragment>
            implements Unbinder {

        private T target;
        View button;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // Unbinding works once. target is nulled afterwards, so a second call throws.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            clearBindings(target);
            target = null;
        }

        protected void clearBindings(T target) {
            button.setOnClickListener(null);
            target.mFacebookConnectButton = null;
        }

    }
}
