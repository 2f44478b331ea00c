package com.elvavo.elvavo.ui.call.voip.action;

/**
 * Receives the new hold state after a user press.
 */
public interface HoldCallAction$HoldCallActionCallback {
        void onHoldChanged(boolean hold);
    }
