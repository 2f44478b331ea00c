/*
 * Provides the switch-camera button of the VoIP call screen, wired the same way as the other call
 * actions. createView inflates the view and registers this object as its click listener,
 * onCallStatusChanged decides whether it is enabled, and each click is handed to
 * SwitchCameraCallback. Unlike the swap action, a click does not disable the view, so every tap
 * reaches the callback.
 */
package com.elvavo.elvavo.ui.call.voip.action;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter.CallStatus;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.PanelType;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.welvetra.wispiapp.R;

public class SwitchCameraCallAction implements View.OnClickListener, ICallAction {
    private final SwitchCameraCallback callback;
    private View actionView;

    public SwitchCameraCallAction(SwitchCameraCallback switchCameraCallback) {
        this.callback = switchCameraCallback;
    }

    @Override
    public ICallAction.Type getType() {
        return ICallAction.Type.SWITCH_CAMERA;
    }

    @Override
    public void onCallStatusChanged(IVoipCallView.IVoipCallPresenter.CallStatus callStatus) {
        // Seven statuses, from ringing and answering through talking and holding, can enable the
        // button, and then only if the app holds the permissions grouped under
        // PermissionRequestAction.VideoCall. The permission is checked again on each status
        // change, so a grant made during a call shows at the next change. Any other status
        // disables it.
        switch (callStatus) {
            case TALKING:
            case REMOTE_HELD:
            case LOCAL_HELD:
            case OUTGOING_CALL_WAITING_TO_ANSWER:
            case RINGING:
            case ANSWERING_OUTGOING:
            case ANSWERING_INCOMING:
                UiUtils.setEnabledDimmed(actionView, ApplicationClass.getInstance().hasPermissions(PermissionRequestAction.VideoCall));
                break;
            default:
                UiUtils.setEnabledDimmed(actionView, false);
                break;
        }
    }

    @Override
    public void refresh() {
        //empty method
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false; the caller attaches the returned view.
        actionView = inflater.inflate(R.layout.switch_camera_call_action_layout, container, false);
        actionView.setOnClickListener(this);
        return actionView;
    }

    @Override
    public void onClick(View v) {
        callback.onSwitchCameraClicked();
    }

    @Override
    public void onPause() {
        //empty method
    }

    @Override
    public void onResume() {
        //empty method
    }

    @Override
    public void onPanelChanged(IVoipCallView.PanelType visibileWidgets, boolean isTransitionEnabled) {
        //empty method
    }

    @Override
    public void onDestroy() {
        //empty method
    }

    public interface SwitchCameraCallback {
            void onSwitchCameraClicked();
        }
}
