/*
 * Keeps a group room's header current. join loads the room on ElvavoServiceExecutor and registers
 * an inner IChatRoomListener. That listener recounts members on joins and leaves, and forwards
 * sync, subject and theme changes. The room field is written by the background task and read by
 * updateParticipantCount from other callbacks, so counts are skipped until the load has produced a
 * room.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.listener.types;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMessage;
import com.elvavo.connect.object.IChatRoomListener;
import com.elvavo.database.DBChatParticipant;
import com.elvavo.elvavo.im.fragment.chatRoom.listener.IRoomChangeListener;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.StringUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.Date;

/**
 * Group room listener. It shows the participant count or a typing member as the subtitle and
 * forwards room sync, membership, subject and theme changes.
 */
public class RoomGroupListener extends BaseRoomListener {

    private RoomGroupListener.OtherRoomListener otherRoomListener;

    /**
     * Null until loadRoom's background task assigns it; updateParticipantCount does nothing while
     * it is null.
     */
    ElvavoChatRoom room;

    public RoomGroupListener(IRoomChangeListener listener, String roomId) {
        super(listener, roomId);
        this.otherRoomListener = new OtherRoomListener(this);
    }

    @Override
    public void join() {
        super.join();
        // Loads after the base registrations, so the first participant count can be reported from
        // the executor thread once the room is found.
        loadRoom();
        ElvavoChatRoom.addRoomListener(getRoomId(), otherRoomListener);
    }

    @Override
    public void leave() {
        super.leave();
        ElvavoChatRoom.removeRoomListener(getRoomId(), otherRoomListener);
    }

    private void loadRoom() {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                room =  ElvavoChatRoom.getRoomById(getRoomId());
                // Runs on the executor thread, not the main thread; the controller's buffering
                // moves delivery to the main thread.
                updateParticipantCount();
            }
        });
    }

    @Override
    public void onChatStateChanged(ElvavoChatMember member, ElvavoMessage.MessageState state) {

        showTypingIndicator(member, state);
    }

    @Override
    public void onActive() {

        updateParticipantCount();
    }

    @Override
    public void onInactive() {
        getListener().onSubtitleChanged(StringUtil.getStringRes(R.string.ss_loading));
    }

    /**
     * Example: with 5 members the subtitle is N_PARTICIPANTS formatted with 5; with 0 members it
     * is the no-participant text.
     */
    final void updateParticipantCount() {
        Log.debug("checkState...");
        if (room != null) {
            room.invalidateMembers();
            // Update Description
            int membersSize = room.getMembers().size();
            Log.debug("checkState membersSize: " + membersSize);
            if (membersSize > 0) {

                getListener().onSubtitleChanged(ApplicationClass.getInstance().getString(R.string.N_PARTICIPANTS, membersSize));
            } else {

                getListener().onSubtitleChanged(StringUtil.getStringRes(R.string.ROOM_NO_PARTICIPANT));
            }
        }
    }

    private void showTypingIndicator(ElvavoChatMember member, ElvavoMessage.MessageState state) {

        // Gone and active states leave the subtitle as it is until the next count or connection
        // update.
        if (state == ElvavoMessage.MessageState.COMPOSING) {
            getListener().onSubtitleChanged(member.getDisplayName() + " " + StringUtil.getStringRes(R.string.ss_typing));
        }
    }

    /**
     * Static, with an explicit owner reference; the owner keeps it in a field so the same instance
     * can be removed on leave.
     */
    private static class OtherRoomListener implements IChatRoomListener {

        final RoomGroupListener owner;

        OtherRoomListener(RoomGroupListener owner) {

            this.owner = owner;
        }

        @Override
        public void onRoomCreated(String s) {

        }

        @Override
        public void onRoomSynced(String s) {

            owner.getListener().onRoomInfoChanged();
        }

        @Override
        public void onRoomUpdated(String s, String theme) {

            // The room's theme changed (ChatRoomListenerDispatcher): the second argument is the new theme.
            owner.getListener().onThemeChanged(theme);
        }

        @Override
        public void onRoomRemoved(String s) {

        }

        @Override
        public void onRoomClosed(String s) {

        }

        @Override
        public void onParticipantJoined(String s, DBChatParticipant dbChatParticipant) {

            // Joins and leaves both recount from the room; participant updates do not.
            owner.updateParticipantCount();
        }

        @Override
        public void onParticipantUpdated(String s, DBChatParticipant dbChatParticipant) {

        }

        @Override
        public void onParticipantLeft(String s, DBChatParticipant dbChatParticipant) {

            owner.updateParticipantCount();
        }

        @Override
        public void onRoomSubjectChanged(String s, String subject) {

            // A subject change becomes the header title.
            owner.getListener().onTitleChanged(subject);
        }

        @Override
        public void onRoomTimeChanged(String s, Date date) {

        }

        @Override
        public void onRoomFlagChanged(String s, boolean b) {

        }
    }
}
