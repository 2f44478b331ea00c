/*
 * Carries one room between the backup converters as a mutable bean, with a getter and setter for
 * each of its thirteen fields and no checks on any value.
 */
package com.elvavo.elvavo.backup.model.entity;

import android.support.annotation.Keep;
import com.elvavo.elvavo.backup.model.BackupChatType;

/**
 * One chat room of a backup.
 */
@Keep
public class BackupChatRoom {
    /**
     * BackupChatRoomParticipant.resolveChatType reads a room type from the parenthesised suffix of
     * a room id such as "12345(SMS)". An id without that suffix makes its participants restore as
     * NATIVE.
     */
    private String roomId;
    private long updatedAt;
    /**
     * unreadCount, memberCount and version are ints that start at 0. memberCount is not kept in
     * step with any participant list here.
     */
    private int unreadCount;
    /**
     * Null only if set so, since BackupChatType.fromName and fromElvavoChatType fall back to
     * NATIVE instead of returning null.
     */
    private BackupChatType chatType;
    private String name;
    private String topic;
    /**
     * createdAt, updatedAt and lastActivity are longs starting at 0, and no order among them is
     * checked.
     */
    private long createdAt;
    private long lastActivity;
    private int memberCount;
    private int version;
    private String avatarUrl;
    private String ownerId;
    private String inviteCode;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public BackupChatType getChatType() {
        return chatType;
    }

    public void setChatType(BackupChatType chatType) {
        this.chatType = chatType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(long lastActivity) {
        this.lastActivity = lastActivity;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }
}
