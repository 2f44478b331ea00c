/*
 * When run, tells the enclosing IQ callback's chat room callback that the request succeeded; the
 * response itself is not passed on.
 */
package com.elvavo.chat;

class ElvavoCCC$ChatRoomIQCallback$ChatRoomSuccessRunnable implements Runnable {
    final ElvavoCCC$ChatRoomIQCallback outer;

    ElvavoCCC$ChatRoomIQCallback$ChatRoomSuccessRunnable(ElvavoCCC$ChatRoomIQCallback outer) {
        this.outer = outer;
    }

    public void run() {
        this.outer.callback.onSuccess();
    }
}
