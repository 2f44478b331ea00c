/*
 * Relays changes to one channel to the fragment's UI handler, each as a message whose what code
 * marks the kind of change and whose obj carries the new value. isInterestedIn limits delivery to
 * the room id given at construction.
 */
package com.elvavo.elvavo.ui.channel.chatroom;

import android.text.TextUtils;

import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.elvavo.utils.BaseChannelChatRoomListener;

class ChannelChatRoomFragment$MyChannelChatRoomListener extends BaseChannelChatRoomListener {
    final ChannelChatRoomFragment fragment;
    private String roomId;

    public ChannelChatRoomFragment$MyChannelChatRoomListener(ChannelChatRoomFragment fragment, String roomId) {
        super();
        this.fragment = fragment;
        this.roomId = roomId;
    }

    @Override
    public boolean isInterestedIn(String channelId) {
        // channelId must be non-null; the match is exact and case-sensitive.
        return channelId.equals(roomId);
    }

    @Override
    public void onChannelNameChanged(String channelId, String title) {
        fragment.uiHandler.obtainMessage(1000, title).sendToTarget();
    }

    @Override
    public void onDescriptionChanged(String channelId, String description) {
        fragment.uiHandler.obtainMessage(1010, description).sendToTarget();
    }

    @Override
    public void onChannelImageChanged(String channelId, String categoryId, String imageUrl) {
        // A null or empty image URL sends nothing, so the current image stays.
        if (!TextUtils.isEmpty(imageUrl)) {
            fragment.uiHandler.obtainMessage(1020, imageUrl).sendToTarget();
        }
    }

    @Override
    public void onSubscribeStatusChanged(String channelId, ElvavoCCC$SubscribeStatus status) {
        fragment.uiHandler.obtainMessage(1030, status).sendToTarget();
    }

    @Override
    public void onAdminAdded(String channelId, String adminId) {
        // Adding and removing an admin both send 1040 with the admin id, so the message does not
        // say which happened.
        fragment.uiHandler.obtainMessage(1040, adminId).sendToTarget();
    }

    @Override
    public void onAdminRemoved(String channelId, String adminId) {
        fragment.uiHandler.obtainMessage(1040, adminId).sendToTarget();
    }

    @Override
    public void onMuteModeChanged(String channelId, boolean isMuted) {
        // The flag is boxed as a Boolean to fit the message's obj field.
        fragment.uiHandler.obtainMessage(1050, Boolean.valueOf(isMuted)).sendToTarget();
    }

    @Override
    public void onVerifiedChanged(String channelId, boolean isVerified) {
        fragment.uiHandler.obtainMessage(1230, Boolean.valueOf(isVerified)).sendToTarget();
    }
}
