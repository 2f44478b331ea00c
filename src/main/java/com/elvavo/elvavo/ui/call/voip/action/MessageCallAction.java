/*
 * Supplies the message button: createView inflates the layout, and each tap is passed to
 * MessageCallback.onMessageClicked. No view is kept, and every status, panel and lifecycle hook is
 * empty, so this class never changes the button after inflating it.
 */
package com.elvavo.elvavo.ui.call.voip.action;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter.CallStatus;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.PanelType;
import com.welvetra.wispiapp.R;

public class MessageCallAction implements View.OnClickListener, ICallAction {
    private final MessageCallback callback;

    public MessageCallAction(MessageCallback callback) {
        this.callback = callback;
    }

    @Override
    public ICallAction.Type getType() {
        return ICallAction.Type.MESSAGE;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // The view is held only in a local variable, and no other method refers to it, so this
        // class keeps no view state between calls.
        View actionView = inflater.inflate(R.layout.message_video_call_action_layout, container, false);
        actionView.setOnClickListener(this);

        return actionView;
    }

    @Override
    public void onClick(View v) {
        callback.onMessageClicked();
    }

    /**
     * Status changes are ignored, so unlike the other actions this button is never disabled here.
     */
    @Override
    public void onCallStatusChanged(IVoipCallView.IVoipCallPresenter.CallStatus callStatus) {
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

    public interface MessageCallback {
            void onMessageClicked();
        }
}
