/*
 * Controls the mute toggle, a CheckBox whose user taps are sent to
 * MuteCallStateCallback.onMuteChanged. onCallStatusChanged only enables or disables the box, and
 * refresh copies SoundManager's mute flag into its checked state. The isPressed guard stops that
 * refresh from coming back as a new mute request. createView assigns muteCheckBox, so it must run
 * before refresh or any status change, which would otherwise throw a NullPointerException.
 */
package com.elvavo.elvavo.ui.call.voip.action;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elvavo.elvavo.call.SoundManager;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter.CallStatus;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.PanelType;
import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

public class MuteCallAction implements CompoundButton.OnCheckedChangeListener, ICallAction {
    private final MuteCallStateCallback callback;
    private final IVoipCallView callView;

    private CheckBox muteCheckBox;

    public MuteCallAction(MuteCallStateCallback callback, IVoipCallView callView) {
        this.callback = callback;
        this.callView = callView;
    }

    @Override
    public ICallAction.Type getType() {
        return ICallAction.Type.MUTE;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        muteCheckBox = (CheckBox) inflater.inflate(R.layout.mute_call_action_layout, container, false);
        muteCheckBox.setOnCheckedChangeListener(this);

        return muteCheckBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only react to changes made by the user
        if (!buttonView.isPressed()) return;

        callback.onMuteChanged(isChecked);

        // Only muting touches callView, which is passed the mute drawable. Unmuting reports to the
        // callback but leaves callView alone.
        if (isChecked) {
            callView.setCallTimerText(R.drawable.image_mute);
        }
    }

    @Override
    public void onCallStatusChanged(IVoipCallView.IVoipCallPresenter.CallStatus callStatus) {
        switch (callStatus) {
            // Mute stays usable through the call setup states, talking, ringing and both held
            // states. Any status not listed here disables it.
            case TALKING:
            case REMOTE_HELD:
            case LOCAL_HELD:
            case OUTGOING_CALL_WAITING_TO_ANSWER:
            case ANSWERING_OUTGOING:
            case ANSWERING_INCOMING:
            case RINGING:
                UiUtils.setEnabledDimmed(muteCheckBox, true);
                break;

            default:
                UiUtils.setEnabledDimmed(muteCheckBox, false);
                break;
        }
    }

    @Override
    public void refresh() {
        // Reading SoundManager here brings the box in line with the current mute flag. Because
        // setChecked is not a press, no callback fires.
        muteCheckBox.setChecked(SoundManager.getInstance().isMute());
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

    public interface MuteCallStateCallback {
            void onMuteChanged(boolean mute);
        }
}
