/*
 * Callback for fetching channel messages: pubsub items for a channel id, or that id with an error.
 */
package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.type.ElvavoError;

public interface ElvavoCCC$RetrieveMessageResponseCallBack
{
    void onMessageRetrieved(final String channelId, final ElvavoPubSubItem[] items);
    
    void onMessageError(final String channelId, final ElvavoError error, final String errorMessage);
}
