/*
 * Builds the end-and-accept button for the call action bar: createView inflates and keeps the
 * view, a click goes to EndAcceptCallActionCallback, and onCallStatusChanged turns the button on
 * only while an incoming call waits to be answered. createView must run before any click or status
 * change, because actionView is set nowhere else.
 */
package com.elvavo.elvavo.ui.call.voip.action;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter.CallStatus;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.PanelType;
import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

public class EndAcceptCallAction implements View.OnClickListener, ICallAction {
    private final EndAcceptCallActionCallback callback;

    private View actionView;

    public EndAcceptCallAction(EndAcceptCallActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public ICallAction.Type getType() {
        return ICallAction.Type.END_ACCEPT;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        actionView = inflater.inflate(R.layout.end_accept_call_action_layout, container, false);
        actionView.setOnClickListener(this);

        return actionView;
    }

    @Override
    public void onClick(View v) {
        // The callback is told first, and then the button is passed false so a second tap cannot
        // repeat the request. Only a later onCallStatusChanged with
        // INCOMING_CALL_WAITING_TO_ANSWER turns it back on.
        callback.onEndAcceptClicked();
        UiUtils.setEnabledDimmed(actionView, false);
    }

    @Override
    public void onCallStatusChanged(IVoipCallView.IVoipCallPresenter.CallStatus callStatus) {
        switch (callStatus) {
            case INCOMING_CALL_WAITING_TO_ANSWER:
                UiUtils.setEnabledDimmed(actionView, true);
                break;

            // Every other status, for example TALKING, leaves the button off.
            default:
                UiUtils.setEnabledDimmed(actionView, false);
                break;
        }
    }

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

    public interface EndAcceptCallActionCallback {
            void onEndAcceptClicked();
        }
}
