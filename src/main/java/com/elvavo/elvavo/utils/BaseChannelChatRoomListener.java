/*
 * No-op adapter for both the channel chat room listener and the channel system message listener,
 * so a subclass overrides only the callbacks it needs. Every void callback has an empty body.
 * isInterestedIn, the only method with a result, answers true for any channel id.
 */
package com.elvavo.elvavo.utils;

import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.database.DBChannelSystemMessage;
import com.elvavo.utils.ChannelChatRoomManager;
import com.elvavo.utils.ChannelSystemMessageManager;

public class BaseChannelChatRoomListener implements ChannelChatRoomManager.Listener, ChannelSystemMessageManager.Listener
{
    @Override
    public void onChannelUpdated(String channelId) {

    }

    @Override
    public void onMessageReceived(DBChannelSystemMessage message) {

    }

    @Override
    public void onUnreadCountChanged(String channelId, int unreadCount) {

    }

    @Override
    public void onSubscribersAddedByCreatorChanged(String channelId, long addedByCreatorCount) {

    }

    @Override
    public void onSubscribeStatusChanged(String channelId, ElvavoCCC$SubscribeStatus subscribeStatus) {

    }

    @Override
    public void onChannelNameChanged(String channelId, String name) {

    }

    @Override
    public void onChannelImageChanged(String channelId, String imageUrl, String bigImageUrl) {

    }

    @Override
    public void onMuteModeChanged(String channelId, boolean muteMode) {

    }

    /**
     * Overload without the count; it and the two-argument onUnreadCountChanged are separate
     * methods and must each be overridden.
     */
    @Override
    public void onUnreadCountChanged(String channelId) {

    }

    @Override
    public void onMessagesUpdated(String channelId, String[] id) {

    }

    @Override
    public void onChannelRemoved(String channelId) {

    }

    @Override
    public void onTotalSubscribersChanged(String channelId, long totalSubscribers) {

    }

    @Override
    public void onDescriptionChanged(String channelId, String description) {

    }

    @Override
    public void onVerifiedChanged(String channelId, boolean verified) {

    }

    @Override
    public void onAdminAdded(String channelId, String adminUserId) {

    }

    @Override
    public void onAlertModeChanged(String channelId, boolean alertMode) {

    }

    /**
     * A subclass that keeps this answers yes for every channel; override it to filter by id.
     */
    @Override
    public boolean isInterestedIn(String channelId) {
        return true;
    }

    @Override
    public void onAdminRemoved(String channelId, String adminUserId) {

    }

    @Override
    public void onSmartNotificationChanged(String channelId, boolean smartNotification) {

    }
}
