/*
 * Holds a chat room callback and an error until run, then reports the error to that callback with
 * the error's own description as the message.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

final class ElvavoCCC$ChatRoomErrorRunnable implements Runnable {
    final ElvavoChatRoom$Callback callback;
    final ElvavoError error;

    ElvavoCCC$ChatRoomErrorRunnable(final ElvavoChatRoom$Callback elvavoChatRoom$Callback, final ElvavoError error) {
        this.callback = elvavoChatRoom$Callback;
        this.error = error;
    }

    @Override
    public void run() {
        this.callback.onError(this.error, this.error.getDescription());
    }
}
