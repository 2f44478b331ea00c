/*
 * Reports the outcome of deleting a chat room. When run, it calls onDeleteResult with the room id,
 * the error and its description, all captured at construction.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

final class ElvavoCCC$DeleteChatRoomErrorRunnable implements Runnable {
    final ElvavoCCC$DeleteChatRoomResponseCallBack callback;
    final String roomId;
    final ElvavoError error;

    ElvavoCCC$DeleteChatRoomErrorRunnable(ElvavoCCC$DeleteChatRoomResponseCallBack callback, String roomId, ElvavoError error) {
        this.callback = callback;
        this.roomId = roomId;
        this.error = error;
    }

    @Override
    public void run() {
        this.callback.onDeleteResult(this.roomId, this.error, this.error.getDescription());
    }
}
