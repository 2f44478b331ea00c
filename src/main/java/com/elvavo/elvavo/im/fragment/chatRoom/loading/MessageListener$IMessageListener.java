package com.elvavo.elvavo.im.fragment.chatRoom.loading;

import com.elvavo.database.DBChatMessage;
import com.elvavo.database.DBGeoLocation;
import com.elvavo.database.DBMediaItem;

/**
 * Callbacks for one room. Only rows that pass the room filter reach them.
 */
public interface MessageListener$IMessageListener {

    void onMessageAdded(DBChatMessage dbChatMessage);

    void onLocationChanged(DBGeoLocation dbGeoLocation);

    void onMediaChanged(DBMediaItem dbMediaItem);

    void onMessageUpdated(DBChatMessage dbChatMessage);

    void onMessageRemoved(DBChatMessage dbChatMessage);

    void onPlayableMessageChanged(DBChatMessage dbChatMessage);

}
