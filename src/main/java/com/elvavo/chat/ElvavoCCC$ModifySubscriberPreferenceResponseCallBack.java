/*
 * Callback for a subscriber preference change. Success gets the channel, preference and value;
 * failure gets the channel, an error type and a message.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

public interface ElvavoCCC$ModifySubscriberPreferenceResponseCallBack
{
    void onPreferenceModified(final String channelId, final ElvavoChatChannel.SubscriberPreference preference, final String value);
    
    void onPreferenceModifyError(final String channelId, final ElvavoError error, final String errorMessage);
}
