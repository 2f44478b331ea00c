/*
 * When run, passes the stored error and its description to the stored chat room callback's
 * onError; neither field is checked for null.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

final class ElvavoCCC$ChatRoomFailureRunnable implements Runnable {
    final ElvavoChatRoom$Callback callback;
    final ElvavoError error;

    ElvavoCCC$ChatRoomFailureRunnable(ElvavoChatRoom$Callback callback, ElvavoError error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        this.callback.onError(this.error, this.error.getDescription());
    }
}
