package com.elvavo.connect.object;

import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBMediaItem;

/**
 * Dedicated listener for message viewer
 *
 */
public interface IMessageViewListener {
    /**
     * Same events as IMessageListener, but delivered as database records rather than ElvavoMessage
     * objects.
     */
    public void onChatMessageEvent(DBChatMessage message,
            IMessageListener.MessageEvent event);
    public void onMediaItemUpdated(DBMediaItem mediaItem);
    public void onChatMessageStateChanged(DBChatMessage message,
            IMessageListener.MessageEvent event);
}
