package com.elvavo.elvavo.ui.call.voip.action;

/**
 * Gets each switch-camera tap. No camera state is passed, so the receiver keeps track of it.
 */
public interface SwitchCameraCallAction$SwitchCameraCallback {
        void onSwitchCameraClicked();
    }
