/*
 * Adapts an IQ outcome to a chat room callback. A result becomes onSuccess, and an error IQ
 * becomes onError with its packet error translated to an ElvavoError. Both are posted to the main
 * thread, so the chat room callback runs there rather than on the background thread that delivered
 * the IQ.
 */
package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ElvavoServiceExecutor;

final class ElvavoCCC$ChatRoomIQCallback implements ElvavoIQCallback {
    final ElvavoChatRoom$Callback callback;

    ElvavoCCC$ChatRoomIQCallback(ElvavoChatRoom$Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(String id, ElvavoIQ iq) {
        // With no callback set, the response is dropped and nothing is posted.
        if (this.callback != null) {
            ElvavoServiceExecutor.postToMainThread(new ElvavoCCC$ChatRoomIQCallback$ChatRoomSuccessRunnable(this));
        }

    }

    @Override
    public void onError(ElvavoIQ iq) {
        // The error IQ is read before the null check, so it must be non-null even when no callback
        // is set.
        ElvavoPacketError packetError = iq.getPacketError();
        if (this.callback != null) {
            ElvavoError error = ElvavoCCC.toElvavoError(packetError);
            ElvavoServiceExecutor.postToMainThread(new ElvavoCCC$ChatRoomIQCallback$ChatRoomIQErrorRunnable(this, error));
        }

    }
}
