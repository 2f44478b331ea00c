package com.elvavo.elvavo.ui.call.voip.action;

/**
 * Receives the tap on the end-accept action view.
 */
public interface EndAcceptCallAction$EndAcceptCallActionCallback {
        void onEndAcceptClicked();
    }
