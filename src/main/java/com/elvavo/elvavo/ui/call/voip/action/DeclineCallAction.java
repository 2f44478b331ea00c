/*
 * Builds the hang-up button for the lifecycle row and passes each tap on to
 * DeclineCallActionCallback.onDecline without checking the call state itself. The button's only
 * state is enabled or dimmed, set from onCallStatusChanged. createView must run first, because
 * that method uses the view it creates.
 */
package com.elvavo.elvavo.ui.call.voip.action;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

/**
 * Hang-up button: declines a waiting call or ends the call in focus. It is disabled once the call
 * has ended.
 */
public class DeclineCallAction implements View.OnClickListener, ICallAction {

    /**
     * Whether a tap declines a waiting call or ends a running one is left to the callback; this
     * class holds no call.
     */
    public interface DeclineCallActionCallback {
        void onDecline();
    }

    private final DeclineCallActionCallback callback;

    private TextView actionView;

    public DeclineCallAction(DeclineCallActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public ICallAction.Type getType() {
        return ICallAction.Type.DECLINE;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        actionView = new TextView(inflater.getContext());
        actionView.setText(R.string.hang_up);
        actionView.setOnClickListener(this);
        // The lifecycle row's buttons share its width, each a finger's height with its word centred.
        actionView.setGravity(Gravity.CENTER);
        actionView.setMinHeight(inflater.getContext().getResources().getDimensionPixelSize(R.dimen.keyline_48));
        actionView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return actionView;
    }

    @Override
    public void onClick(View v) {
        callback.onDecline();
    }

    @Override
    public void onCallStatusChanged(IVoipCallView.IVoipCallPresenter.CallStatus callStatus) {
        // Only the four terminated statuses dim the button. Every other status, including waiting,
        // ringing and held, enables it again, so a later status update after a call ends brings
        // the button back.
        switch (callStatus) {
            case TERMINATED:
            case TERMINATED_BUSY:
            case TERMINATED_DECLINED:
            case TERMINATED_NO_ANSWER:
                UiUtils.setEnabledDimmed(actionView, false);
                break;

            default:
                UiUtils.setEnabledDimmed(actionView, true);
                break;
        }
    }

    /**
     * No refresh or release is needed, since the button keeps no state beyond its own view.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void onPanelChanged(IVoipCallView.PanelType panelType, boolean opened) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }
}
