/*
 * Connects room events for one room id to an IRoomRemovedListener. register and unregister add and
 * remove this object in ElvavoChatRoom's listeners for that id. Of the callbacks, only
 * onRoomClosed acts, forwarding to onRoomRemoved; all the others are empty.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.roomdecorator;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.connect.object.IChatRoomListener;
import com.elvavo.database.DBChatParticipant;

import java.util.Date;

class GroupRemoveListener implements IChatRoomListener {
    private final String                   roomId;
    private final IRoomRemovedListener removedListener;

    GroupRemoveListener(String roomId, IRoomRemovedListener removedListener) {
        this.roomId = roomId;
        this.removedListener = removedListener;
    }

    void register() {
        ElvavoChatRoom.addRoomListener(roomId, this);
    }

    void unregister() {
        ElvavoChatRoom.removeRoomListener(roomId, this);
    }

    @Override
    public void onRoomClosed(String s) {
        removedListener.onRoomRemoved();
    }

    @Override
    public void onRoomCreated(String s) {
    }

    @Override
    public void onRoomTimeChanged(String s, Date date) {
    }

    @Override
    public void onRoomSubjectChanged(String s, String subject) {
    }

    @Override
    public void onRoomFlagChanged(String s, boolean b) {
    }

    @Override
    public void onParticipantJoined(String s, DBChatParticipant dbChatParticipant) {
    }

    @Override
    public void onParticipantLeft(String s, DBChatParticipant dbChatParticipant) {
    }

    @Override
    public void onRoomUpdated(String s, String message) {
    }

    @Override
    public void onRoomSynced(String s) {
    }

    @Override
    public void onRoomRemoved(String s) {
    }

    @Override
    public void onParticipantUpdated(String s, DBChatParticipant dbChatParticipant) {
    }

    /**
     * GroupDecorator implements this; it is called once per onRoomClosed.
     */
    interface IRoomRemovedListener {
        void onRoomRemoved();
    }
}
