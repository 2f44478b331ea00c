package com.elvavo.elvavo.ui.call.voip.action;

/**
 * Receives the tap on the hold-accept action view.
 */
public interface HoldAcceptCallAction$HoldAcceptCallActionCallback {
        void onHoldAcceptClicked();
    }
