/*
 * Callback for fetching one channel: the channel on success, or its id with an error type and
 * message.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

public interface ElvavoCCC$RetrieveChannelChatRoomCallBack
{
    void onChannelRetrieved(final ElvavoChatChannel channel);
    
    void onRetrieveError(final String channelId, final ElvavoError error, final String errorMessage);
}
