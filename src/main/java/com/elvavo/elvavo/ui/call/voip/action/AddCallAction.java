package com.elvavo.elvavo.ui.call.voip.action;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

/**
 * Add-call button: opens the contact picker for a second call. The current call is put on hold
 * when the second one starts, so the button is usable only while talking.
 */
public class AddCallAction implements View.OnClickListener, ICallAction {
    private final IVoipCallView callView;

    private TextView actionView;

    public AddCallAction(IVoipCallView callView) {
        this.callView = callView;
    }

    @Override
    public ICallAction.Type getType() {
        return ICallAction.Type.ADD_CALL;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        actionView = new TextView(inflater.getContext());
        actionView.setText(R.string.three_way_add_call);
        actionView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.call_add_call_paid_dark, 0, 0);
        actionView.setOnClickListener(this);
        // The actions panel keeps the height of the view's own layout params.
        actionView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return actionView;
    }

    @Override
    public void onClick(View v) {
        callView.addCall();
    }

    @Override
    public void onCallStatusChanged(IVoipCallView.IVoipCallPresenter.CallStatus callStatus) {
        UiUtils.setEnabledDimmed(actionView, callStatus == IVoipCallView.IVoipCallPresenter.CallStatus.TALKING);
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
}
