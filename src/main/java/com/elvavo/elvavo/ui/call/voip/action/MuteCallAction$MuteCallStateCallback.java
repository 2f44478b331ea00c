package com.elvavo.elvavo.ui.call.voip.action;

/**
 * Receives the new mute state after a user press.
 */
public interface MuteCallAction$MuteCallStateCallback {
        void onMuteChanged(boolean mute);
    }
