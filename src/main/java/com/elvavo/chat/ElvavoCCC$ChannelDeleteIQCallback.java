/*
 * Handles the server's reply to a channel-delete request. A successful reply queues a
 * ChannelDeletionPatch for the channel id on ChatRoomUpdateManager. The user callback hears of
 * success only after that patch completes, through ChannelDeletePatchCallback. An error reply is
 * converted with ElvavoCCC.toElvavoError and posted to the main thread.
 */
package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.chat.ccc.ChannelDeletionPatch;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ChatRoomUpdateManager;
import com.elvavo.utils.ElvavoServiceExecutor;

class ElvavoCCC$ChannelDeleteIQCallback implements ElvavoIQCallback
{
    String channelId;
    ElvavoCCC$DeleteChatRoomResponseCallBack callback;
    
    public ElvavoCCC$ChannelDeleteIQCallback(final String channelId, final ElvavoCCC$DeleteChatRoomResponseCallBack callback) {
        this.channelId = channelId;
        this.callback = callback;
    }
    
    @Override
    public void onResult(final String id, final ElvavoIQ packet) {
        // The patch is queued even when no callback is set, so the local room is removed either
        // way.
        final ChannelDeletionPatch patch = new ChannelDeletionPatch();
        patch.setRoomId(this.channelId);
        patch.setCompletionCallback(new ElvavoCCC$ChannelDeleteIQCallback$ChannelDeletePatchCallback(this));
        ChatRoomUpdateManager.getInstance().enqueuePatch(patch);
    }
    
    @Override
    public void onError(final ElvavoIQ packet) {
        final ElvavoPacketError error = packet.getPacketError();
        if (this.callback != null) {
            final ElvavoError errorType = ElvavoCCC.toElvavoError(error);
            ElvavoServiceExecutor.postToMainThread(new ElvavoCCC$ChannelDeleteIQCallback$ChannelDeleteErrorRunnable(this, errorType));
        }
    }
}
