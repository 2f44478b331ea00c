/*
 * Shows an unblock panel while this state is active; its button calls onUnblock(true). attachView
 * binds the panel and button after the base attach. deactivate hides the panel without calling the
 * base deactivate.
 */
package com.elvavo.elvavo.im.ui.input.states;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welvetra.wispiapp.R;

public class UnblockInputAction extends EmptyInputAction implements View.OnClickListener {

    private View unblockLayout;
    private View unblockButton;

    @Override
    public void attachView(Context context, ViewGroup parent) {
        super.attachView(context, parent);
        bindViews(parent);
    }

    private void bindViews(ViewGroup parent) {
        unblockLayout = parent.findViewById(R.id.main_input_unblock);
        unblockButton = parent.findViewById(R.id.input_blocked_button);
        unblockButton.setOnClickListener(this);
    }

    @Override
    public void deactivate() {
        unblockLayout.setVisibility(View.GONE);
    }

    @Override
    public void activate() {
        super.activate();
        // The button is enabled again on each activation, before the panel is shown.
        unblockButton.setEnabled(true);
        unblockLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.input_blocked_button) {
            getListener().onUnblock(true);
        }
    }
}
