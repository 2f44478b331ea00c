package com.elvavo.elvavo.backup.model.entity;

import android.support.annotation.Keep;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.elvavo.backup.model.BackupRole;

/**
 * One participant of a backed-up room.
 */
@Keep
public class BackupChatRoomParticipant {
    private String userId;
    private String displayName;
    private String phoneNumber;
    private String avatarUrl;
    private int status;
    private long joinTime;
    private BackupRole role;
    private long lastSeen;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public BackupRole getRole() {
        return role;
    }

    public void setRole(BackupRole role) {
        this.role = role;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    /**
     * The identity type of a participant restored into a room. Room ids end with their type in
     * parentheses, for example "bob@host(NATIVE)" or "12345(SMS)". In group and broadcast rooms the
     * members are ordinary users, except the entry for the room itself; other rooms give their own
     * type. Ids without a readable type give NATIVE.
     */
    public static ElvavoChatType resolveChatType(String roomId, String jid) {
        if (roomId == null) {
            return ElvavoChatType.NATIVE;
        }
        int open = roomId.lastIndexOf('(');
        if (open < 0 || !roomId.endsWith(")")) {
            return ElvavoChatType.NATIVE;
        }
        ElvavoChatType roomType;
        try {
            roomType = ElvavoChatType.valueOf(roomId.substring(open + 1, roomId.length() - 1));
        } catch (IllegalArgumentException e) {
            return ElvavoChatType.NATIVE;
        }
        if (roomType == ElvavoChatType.GROUP || roomType == ElvavoChatType.BROADCAST_INVISIBLE) {
            return roomId.substring(0, open).equals(jid) ? roomType : ElvavoChatType.NATIVE;
        }
        return roomType;
    }
}
