/*
 * Builds one ChatRoomInfoFragment.GroupInfo from a room and passes it to a
 * GroupInfoPreparedListener. start checks that there is a room and submits load to
 * ElvavoServiceExecutor, so the listener is called from that task and not from the caller. The
 * reason code and the previous info decide how much is read again. A subject change copies
 * everything but the name from the previous info; any other reason reads the room again.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.DBChatRoom;
import com.elvavo.elvavo.utils.ChatRoomUtil;
import com.elvavo.utils.ElvavoServiceExecutor;

/**
 * Reads a group's settings off the main thread (owner, name, theme, photo, the notification
 * switches and the member limit) and hands them to the info screen. After a subject change (code
 * 102) only the name is read again; the rest is kept from the previous info.
 */
public class LoadGroupInfoTask {

    public interface GroupInfoPreparedListener {
        void onGroupInfoPrepared(ChatRoomInfoFragment.GroupInfo groupInfo);
    }

    private static final String TAG = LoadGroupInfoTask.class.getSimpleName();
    /**
     * The reason code of a room subject change. The short constructor passes 0, which never
     * matches it, so that constructor always leads to a full read.
     */
    private static final int SUBJECT_CHANGED = 102;

    private final GroupInfoPreparedListener listener;
    private final ElvavoChatRoom chatRoom;
    /**
     * May be null. Then a subject change still falls through to the full read, and archived comes
     * out false.
     */
    private final ChatRoomInfoFragment.GroupInfo previousInfo;
    private final int reason;

    public LoadGroupInfoTask(GroupInfoPreparedListener listener, ElvavoChatRoom chatRoom) {
        this(listener, chatRoom, null, 0);
    }

    public LoadGroupInfoTask(GroupInfoPreparedListener listener, ElvavoChatRoom chatRoom,
                             ChatRoomInfoFragment.GroupInfo previousInfo, int reason) {
        this.listener = listener;
        this.chatRoom = chatRoom;
        this.previousInfo = previousInfo;
        this.reason = reason;
    }

    public void start() {
        // With no room the listener is never called, so the caller keeps whatever info it already
        // shows.
        if (chatRoom == null) {
            Log.warn(TAG, "No chat room to load group info for");
            return;
        }
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                listener.onGroupInfoPrepared(load());
            }
        });
    }

    ChatRoomInfoFragment.GroupInfo load() {
        ChatRoomInfoFragment.GroupInfo info = new ChatRoomInfoFragment.GroupInfo();
        // The name is the one value both paths refresh, so it is read before the branch.
        info.name = chatRoom.getDisplayName();
        // Both conditions must hold: reason 102 with a null previousInfo still does the full read
        // below.
        if (reason == SUBJECT_CHANGED && previousInfo != null) {
            info.ownerId = previousInfo.ownerId;
            info.theme = previousInfo.theme;
            info.photoPath = previousInfo.photoPath;
            info.muted = previousInfo.muted;
            info.soundOff = previousInfo.soundOff;
            info.smartNotification = previousInfo.smartNotification;
            info.archived = previousInfo.archived;
            info.maxMembers = previousInfo.maxMembers;
            return info;
        }
        ElvavoChatMember owner = chatRoom.getOwner();
        // A room without an owner gives a null ownerId.
        info.ownerId = owner != null ? owner.getJid() : null;
        info.theme = chatRoom.getTheme();
        info.photoPath = chatRoom.getGroupImage();
        info.muted = chatRoom.isMuteNotification();
        // soundOff is the inverse of isNotification: a room with notifications on gives soundOff
        // false.
        info.soundOff = !chatRoom.isNotification();
        // Only a DBChatRoom behind the room can turn smart notification on; any other object gives
        // false.
        info.smartNotification = chatRoom.getChatRoom() instanceof DBChatRoom
                && ((DBChatRoom) chatRoom.getChatRoom()).isNotification();
        // Archived is never read from the room. It is carried over from previousInfo, and is false
        // without one.
        info.archived = previousInfo != null && previousInfo.archived;
        // The member limit comes from ChatRoomUtil and is the same for every group; it is not read
        // from this room.
        info.maxMembers = ChatRoomUtil.getMaxGroupParticipants();
        return info;
    }
}
