/*
 * Manages the keypad button, a CheckBox that opens the in-call keypad panel through IVoipCallView.
 * A click always asks for the panel to be shown. The checked state is set only by onPanelChanged,
 * so it follows the panel rather than the tap. Leaving TALKING, or destroying the action, hides
 * the panel.
 */
package com.elvavo.elvavo.ui.call.voip.action;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.elvavo.elvavo.ui.call.voip.IVoipCallView;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.IVoipCallPresenter.CallStatus;
import com.elvavo.elvavo.ui.call.voip.IVoipCallView.PanelType;
import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

public class KeypadCallAction implements View.OnClickListener, ICallAction {
    private final IVoipCallView callView;

    private CheckBox keypadCheckBox;

    public KeypadCallAction(IVoipCallView callView) {
        this.callView = callView;
    }

    @Override
    public ICallAction.Type getType() {
        return ICallAction.Type.KEYPAD;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        keypadCheckBox = (CheckBox) inflater.inflate(R.layout.keypad_call_action_layout, container, false);
        keypadCheckBox.setOnClickListener(this);

        return keypadCheckBox;
    }

    @Override
    public void onCallStatusChanged(IVoipCallView.IVoipCallPresenter.CallStatus callStatus) {
        switch (callStatus) {
            case TALKING:
                UiUtils.setEnabledDimmed(keypadCheckBox, true);
                break;

            // Any status other than TALKING disables the button and also hides the panel, so the
            // keypad cannot stay open once the call is no longer in TALKING.
            default:
                UiUtils.setEnabledDimmed(keypadCheckBox, false);
                callView.setPanelVisible(IVoipCallView.PanelType.KEYPAD, false);
                break;
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onPanelChanged(IVoipCallView.PanelType panelType, boolean opened) {
        // The box is checked only when the keypad itself has opened. KEYPAD opened gives true,
        // KEYPAD closed gives false, and any other panel opening also gives false.
        keypadCheckBox.setChecked(opened && panelType == IVoipCallView.PanelType.KEYPAD);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        callView.setPanelVisible(IVoipCallView.PanelType.KEYPAD, false);
    }

    @Override
    public void onClick(View v) {
        callView.setPanelVisible(IVoipCallView.PanelType.KEYPAD, true);
    }
}
