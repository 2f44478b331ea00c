/*
 * Reports an IQ failure through the enclosing IQ callback: when run, it reads that object's chat
 * room callback and calls onError with the error and its description.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

class ElvavoCCC$ChatRoomIQCallback$ChatRoomIQErrorRunnable implements Runnable {
    final ElvavoCCC$ChatRoomIQCallback outer;
    final ElvavoError error;

    ElvavoCCC$ChatRoomIQCallback$ChatRoomIQErrorRunnable(ElvavoCCC$ChatRoomIQCallback outer, ElvavoError error) {
        this.outer = outer;
        this.error = error;
    }

    public void run() {
        this.outer.callback.onError(this.error, this.error.getDescription());
    }
}
