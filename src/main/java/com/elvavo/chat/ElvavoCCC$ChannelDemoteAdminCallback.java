/*
 * Handles the server's reply to demoting channel administrators. A success reply and a
 * DC_41003_SUBSCRIBER_NOT_FOUND error both lead to sendDemotionPatch. It queues a patch that sets
 * the given members' role to MEMBER, and the user callback hears of success only when that patch
 * completes. Any other error is posted to the main thread as an IQ error.
 */
package com.elvavo.chat;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.chat.ccc.ChannelModifySubscribersPatch;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ChatRoomUpdateManager;
import com.elvavo.utils.ElvavoServiceExecutor;

class ElvavoCCC$ChannelDemoteAdminCallback implements ElvavoIQCallback
{
    String channelId;
    String[] memberIds;
    ElvavoCCC$ChannelDemoteAdministratorResponseCallBack callback;
    
    public ElvavoCCC$ChannelDemoteAdminCallback(final String channelId, final String[] memberIds, final ElvavoCCC$ChannelDemoteAdministratorResponseCallBack callback) {
        this.channelId = channelId;
        this.memberIds = memberIds;
        this.callback = callback;
    }
    
    @Override
    public void onResult(final String id, final ElvavoIQ packet) {
        this.sendDemotionPatch();
    }
    
    /**
     * Shared by onResult and the tolerated error case, so both paths make the same local role
     * change for the same channel and members.
     */
    private void sendDemotionPatch() {
        final ChannelModifySubscribersPatch patch = new ChannelModifySubscribersPatch(this.memberIds, ElvavoChatChannel.SubscribeRole.MEMBER);
        patch.setRoomId(this.channelId);
        patch.setCompletionCallback(new ElvavoCCC$ChannelDemoteAdminCallback$ChannelDemoteAdminPatchCallback(this));
        ChatRoomUpdateManager.getInstance().enqueuePatch(patch);
    }
    
    @Override
    public void onError(final ElvavoIQ packet) {
        final ElvavoPacketError error = packet.getPacketError();
        final ElvavoError errorType = ElvavoCCC.toElvavoError(error);
        // A subscriber-not-found error is accepted as a correct end state. Local roles are still
        // set to MEMBER and no error reaches the callback.
        if (errorType == ElvavoError.DC_41003_SUBSCRIBER_NOT_FOUND) {
            Log.debug(ElvavoCCC.TAG, "The final result is correct, let it go.");
            this.sendDemotionPatch();
        }
        else if (this.callback != null) {
            ElvavoServiceExecutor.postToMainThread(new ElvavoCCC$ChannelDemoteAdminCallback$DemoteAdminIQErrorRunnable(this, errorType));
        }
    }
}
