/*
 * Callback for updating a channel field: the field and value on success, or the channel id, error
 * type and message on failure.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

public interface ElvavoCCC$UpdateChannelPropertyCallBack
{
    void onPropertyUpdated(final String channelId, final ElvavoChatChannel.Field field, final String value);
    
    void onPropertyUpdateError(final String channelId, final ElvavoError error, final String errorMessage);
}
