package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

/**
 * Reports a failed subscriber change for the channel. The callback and error must be non-null.
 */
final class ElvavoCCC$SubscribersModifyErrorRunnable implements Runnable {
    final ElvavoCCC$ModifyChannelSubscribersResponseCallBack callback;
    final String channelId;
    final String[] memberIds;
    final ElvavoChatChannel.SubscribeRole role;
    final ElvavoError error;

    ElvavoCCC$SubscribersModifyErrorRunnable(ElvavoCCC$ModifyChannelSubscribersResponseCallBack callback, String channelId, String[] memberIds, ElvavoChatChannel.SubscribeRole role, ElvavoError error) {
        this.callback = callback;
        this.channelId = channelId;
        this.memberIds = memberIds;
        this.role = role;
        this.error = error;
    }

    @Override
    public void run() {
        // A null role is sent as NONE, so the callback never receives a null role.
        this.callback.onSubscribersModifyError(this.channelId, this.memberIds, this.memberIds, this.role != null?this.role: ElvavoChatChannel.SubscribeRole.NONE, this.error, this.error.getDescription());
    }
}
