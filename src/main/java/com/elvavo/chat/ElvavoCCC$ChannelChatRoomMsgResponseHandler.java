package com.elvavo.chat;

import com.elvavo.connect.object.ElvavoIQCallback;

/**
 * Base of the handlers of replies that carry channel posts; callback (may be null) hears the
 * result.
 */
abstract class ElvavoCCC$ChannelChatRoomMsgResponseHandler implements ElvavoIQCallback
{
    final String channelId;
    final ElvavoCCC$RetrieveMessageResponseCallBack callback;

    ElvavoCCC$ChannelChatRoomMsgResponseHandler(final String channelId, final ElvavoCCC$RetrieveMessageResponseCallBack callback) {
        this.channelId = channelId;
        this.callback = callback;
    }
}
