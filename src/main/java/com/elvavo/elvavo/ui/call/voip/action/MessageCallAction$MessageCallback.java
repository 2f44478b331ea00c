package com.elvavo.elvavo.ui.call.voip.action;

/**
 * Receives the tap on the message action view.
 */
public interface MessageCallAction$MessageCallback {
        void onMessageClicked();
    }
