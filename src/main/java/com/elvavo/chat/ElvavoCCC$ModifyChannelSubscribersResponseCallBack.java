/*
 * Callback for changing the role of channel subscribers. The error method also gets the member ids
 * that failed, along with the full list and the role.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

public interface ElvavoCCC$ModifyChannelSubscribersResponseCallBack
{
    void onSubscribersModified(final String channelId, final String[] memberIds, final ElvavoChatChannel.SubscribeRole role);
    
    void onSubscribersModifyError(final String channelId, final String[] memberIds, final String[] failedMemberIds, final ElvavoChatChannel.SubscribeRole role, final ElvavoError error, final String errorMessage);
}
