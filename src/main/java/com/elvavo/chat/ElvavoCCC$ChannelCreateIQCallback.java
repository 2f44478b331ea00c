/*
 * Takes the server's reply to a channel-create request and turns it into a local update. If the
 * channel has no node yet, it takes the node from the reply. The channel is then marked active,
 * its owner is set to the current user, and a ChannelInfoSyncPatch is queued on
 * ChatRoomUpdateManager. That patch's completion callback reaches the user callback through this
 * object's callback field. A missing node or a server error is posted to the main thread as a
 * failure instead.
 */
package com.elvavo.chat;

import android.text.TextUtils;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoPacketError;
import com.elvavo.channel.packet.ElvavoPubSubResponse;
import com.elvavo.channel.packet.channelchat.ChannelCreateRequest;
import com.elvavo.chat.ccc.ChannelInfoSyncPatch;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.type.ElvavoError;
import com.elvavo.utils.ChatRoomUpdateManager;
import com.elvavo.utils.ElvavoServiceExecutor;

class ElvavoCCC$ChannelCreateIQCallback implements ElvavoIQCallback
{
    ElvavoCCC$CreateChannelChatRoomCallBack callback;
    private ElvavoChatChannel channel;
    
    public ElvavoCCC$ChannelCreateIQCallback(final ChannelCreateRequest request, final ElvavoCCC$CreateChannelChatRoomCallBack callback) {
        this.callback = callback;
        this.channel = request.getChannel();
    }
    
    @Override
    public void onResult(final String id, final ElvavoIQ packet) {
        // A reply that is not an ElvavoPubSubResponse makes the cast throw, and the catch leaves
        // pubSubPacket null. That counts as having no node below.
        ElvavoPubSubResponse pubSubPacket = null;
        try {
            pubSubPacket = (ElvavoPubSubResponse)packet;
        }
        catch (Exception ex) {}
        // Only a channel without a node needs one from the reply. Setting channel to null here
        // sends the flow to the no-node failure branch.
        if (this.channel != null && TextUtils.isEmpty(this.channel.getChannelNode())) {
            if (pubSubPacket != null) {
                final String node = pubSubPacket.getNode();
                if (!TextUtils.isEmpty(node)) {
                    this.channel.setChannelNode(node);
                }
                else {
                    this.channel = null;
                }
            }
            else {
                this.channel = null;
            }
        }
        if (this.channel != null) {
            final ElvavoChatMember owner = ElvavoChatMember.getCurrentUser();
            this.channel.setChannelStatus(ElvavoChatChannel.ChannelStatus.ACTIVE);
            this.channel.setOwner(owner);
            final ChannelInfoSyncPatch patch = new ChannelInfoSyncPatch(this.channel);
            patch.setSubscribeStatus(ElvavoCCC$SubscribeStatus.Subscribed);
            // The patch callback reads callback through this object, so a null callback makes a
            // successful create report nothing.
            patch.setCompletionCallback(new ElvavoCCC$ChannelCreateIQCallback$ChannelCreatePatchCallback(this));
            ChatRoomUpdateManager.getInstance().enqueuePatch(patch);
        }
        else if (this.callback != null) {
            ElvavoServiceExecutor.postToMainThread(new ElvavoCCC$ChannelCreateIQCallback$NoNodeFailureRunnable(this));
        }
    }
    
    @Override
    public void onError(final ElvavoIQ packet) {
        final ElvavoPacketError error = packet.getPacketError();
        if (this.callback != null) {
            final ElvavoError errorType = ElvavoCCC.toElvavoError(error);
            ElvavoServiceExecutor.postToMainThread(new ElvavoCCC$ChannelCreateIQCallback$CreateServerErrorRunnable(this, errorType));
        }
    }
}
