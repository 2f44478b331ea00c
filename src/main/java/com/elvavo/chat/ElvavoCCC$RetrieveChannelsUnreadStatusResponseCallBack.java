/*
 * Callback for the unread status of several channels: an items array with the channel ids, or the
 * same ids with an error.
 */
package com.elvavo.chat;

import com.elvavo.channel.packet.ElvavoPubSubItem;
import com.elvavo.type.ElvavoError;

public interface ElvavoCCC$RetrieveChannelsUnreadStatusResponseCallBack
{
    void onUnreadStatusRetrieved(final String[] channelIds, final ElvavoPubSubItem[] items);
    
    void onUnreadStatusError(final String[] channelIds, final ElvavoError error, final String errorMessage);
}
