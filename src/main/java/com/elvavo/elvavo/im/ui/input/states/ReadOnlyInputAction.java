/*
 * Hides the whole input container while this read-only state is active and shows it again when
 * deactivated; attachView only keeps the parent and skips super.attachView.
 */
package com.elvavo.elvavo.im.ui.input.states;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ReadOnlyInputAction extends EmptyInputAction {

    private ViewGroup container;

    @Override
    public void attachView(Context context, ViewGroup parent) {
        this.container = parent;
    }

    @Override
    public void activate() {
        super.activate();
        container.setVisibility(View.GONE);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        container.setVisibility(View.VISIBLE);
    }
}
