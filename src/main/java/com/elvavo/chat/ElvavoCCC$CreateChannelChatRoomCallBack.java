/*
 * Reports channel chat room creation, giving the new room on success or an error and description.
 */
package com.elvavo.chat;

import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.type.ElvavoError;

public interface ElvavoCCC$CreateChannelChatRoomCallBack {
    void onCreateSuccess(DBChannelChatRoom chatRoom);

    void onCreateFailure(ElvavoError error, String description);
}
