/*
 * Callbacks for chat room changes, each naming the room by its id: the room is created, removed,
 * closed, synced or updated with a message; its subject, time or flag changes; a participant
 * joins, leaves or is updated.
 */
package com.elvavo.connect.object;

import com.elvavo.database.DBChatParticipant;

import java.util.Date;

public interface IChatRoomListener {

    public void onRoomCreated(String roomId);
    public void onParticipantJoined(String roomId, DBChatParticipant user);
    public void onRoomSubjectChanged(String roomId, String subject);
    public void onRoomTimeChanged(String roomId, Date time);
    public void onRoomFlagChanged(String roomId, boolean flag);
    public void onRoomRemoved(String roomId);
    public void onParticipantLeft(String roomId, DBChatParticipant userProfile);
    public void onRoomUpdated(String roomId, String message);
    public void onRoomSynced(String roomId);
    public void onParticipantUpdated(String roomId, DBChatParticipant participant);
    public void onRoomClosed(String roomId);

}
