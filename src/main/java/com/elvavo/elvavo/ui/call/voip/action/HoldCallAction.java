/*
 * Drives the hold toggle, a CheckBox whose checked state follows the call's hold status. User taps
 * go to HoldCallActionCallback.onHoldChanged, while onCallStatusChanged rewrites the checked and
 * enabled state from the presenter's status. The isPressed guard stops those programmatic
 * setChecked calls from being sent back as new hold requests. holdCheckBox is assigned only by
 * createView, so a status update before that call throws a NullPointerException.
 */
package com.elvavo.elvavo.ui.call.voip.action;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter.CallStatus;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.PanelType;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

public class HoldCallAction implements CompoundButton.OnCheckedChangeListener, ICallAction {
    private final HoldCallActionCallback callback;
    private final IVoipCallView callView;

    private CheckBox holdCheckBox;

    public HoldCallAction(HoldCallActionCallback callback, IVoipCallView callView) {
        this.callback = callback;
        this.callView = callView;
    }

    @Override
    public ICallAction.Type getType() {
        return ICallAction.Type.HOLD;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        holdCheckBox = (CheckBox) inflater.inflate(R.layout.hold_call_action_layout, container, false);
        // The label is the HOLD_TXT string run through StringUtil.capitalize.
        holdCheckBox.setText(StringUtil.capitalize(inflater.getContext().getString(R.string.HOLD_TXT)));
        holdCheckBox.setOnCheckedChangeListener(this);

        return holdCheckBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only react to changes made by the user
        if (!buttonView.isPressed()) return;

        callback.onHoldChanged(isChecked);

        // Only the checked case touches callView, which is passed the hold drawable. Unchecking
        // still sends the callback but leaves the timer display as it is.
        if(isChecked) {
            callView.setCallTimerText(R.drawable.image_hold);
        }
    }

    @Override
    public void onCallStatusChanged(IVoipCallView.IVoipCallPresenter.CallStatus callStatus) {
        switch (callStatus) {
            // TALKING shows the toggle unchecked and LOCAL_HELD shows it checked. In both states
            // it can be used only while CallManager reports no native call active.
            case TALKING:
                holdCheckBox.setChecked(false);
                UiUtils.setEnabledDimmed(holdCheckBox, !CallManager.getInstance().isNativeCallActive());
                break;

            case LOCAL_HELD:
                holdCheckBox.setChecked(true);
                UiUtils.setEnabledDimmed(holdCheckBox, !CallManager.getInstance().isNativeCallActive());
                break;

            // Any other status, REMOTE_HELD included, clears and disables the toggle.
            default:
                holdCheckBox.setChecked(false);
                UiUtils.setEnabledDimmed(holdCheckBox, false);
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

    public interface HoldCallActionCallback {
            void onHoldChanged(boolean hold);
        }
}
