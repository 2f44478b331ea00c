/*
 * Reports chat room deletion by room id; the result method also carries error details.
 */
package com.elvavo.chat;

import com.elvavo.type.ElvavoError;

public interface ElvavoCCC$DeleteChatRoomResponseCallBack {
    void onDeleteSuccess(String roomId);

    void onDeleteResult(String roomId, ElvavoError error, String description);
}
