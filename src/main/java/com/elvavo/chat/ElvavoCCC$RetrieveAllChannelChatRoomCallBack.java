/*
 * Callback for fetching every channel subscription: a list of subscription info, or an error type
 * and message.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

import java.util.List;

public interface ElvavoCCC$RetrieveAllChannelChatRoomCallBack
{
    void onChannelsRetrieved(final List<MessageElementFactory.ChannelSubscriptionInfo> subscriptions);
    
    void onRetrieveError(final ElvavoError error, final String errorMessage);
}
