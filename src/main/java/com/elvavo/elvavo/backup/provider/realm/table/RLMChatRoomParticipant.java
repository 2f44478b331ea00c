/*
 * Defines a Realm database record that pairs a room identifier with a user identifier, along with
 * a display name, avatar link, nickname, an int role and join and leave times. Getters and setters
 * forward to the realmGet$ and realmSet$ methods, so unmanaged instances use the private fields
 * and Realm-managed proxies use the database row.
 */
package com.elvavo.elvavo.backup.provider.realm.table;

import android.support.annotation.Keep;

import io.realm.RealmObject;
import io.realm.com_elvavo_elvavo_backup_provider_realm_table_RLMChatRoomParticipantRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

@Keep
public class RLMChatRoomParticipant extends RealmObject
        implements com_elvavo_elvavo_backup_provider_realm_table_RLMChatRoomParticipantRealmProxyInterface {

    /**
     * roomId and userId are plain strings with no link or key annotation, so nothing here stops
     * the same pair from appearing in several rows.
     */
    private String roomId;
    private String userId;
    private String displayName;
    private String avatarUrl;
    private int role;
    private long joinTime;
    private String nickname;
    /**
     * leaveTime is a primitive long, so a participant for whom no leave time was stored reads back
     * 0.
     */
    private long leaveTime;

    /**
     * Realm's proxy subclass passes this check and gets its Realm context injected before any
     * accessor runs; a new RLMChatRoomParticipant() stays unmanaged.
     */
    public RLMChatRoomParticipant() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getRoomId() {
        return realmGet$roomId();
    }

    public void setRoomId(String roomId) {
        realmSet$roomId(roomId);
    }

    public String getUserId() {
        return realmGet$userId();
    }

    public void setUserId(String userId) {
        realmSet$userId(userId);
    }

    public String getDisplayName() {
        return realmGet$displayName();
    }

    public void setDisplayName(String displayName) {
        realmSet$displayName(displayName);
    }

    public String getAvatarUrl() {
        return realmGet$avatarUrl();
    }

    public void setAvatarUrl(String avatarUrl) {
        realmSet$avatarUrl(avatarUrl);
    }

    public int getRole() {
        return realmGet$role();
    }

    /**
     * Stores any int; no set of allowed role values is checked here.
     */
    public void setRole(int role) {
        realmSet$role(role);
    }

    public long getJoinTime() {
        return realmGet$joinTime();
    }

    public void setJoinTime(long joinTime) {
        realmSet$joinTime(joinTime);
    }

    public String getNickname() {
        return realmGet$nickname();
    }

    public void setNickname(String nickname) {
        realmSet$nickname(nickname);
    }

    public long getLeaveTime() {
        return realmGet$leaveTime();
    }

    /**
     * No ordering check against joinTime, so a leaveTime earlier than joinTime is stored as given.
     */
    public void setLeaveTime(long leaveTime) {
        realmSet$leaveTime(leaveTime);
    }

    // Field accessors declared by the Realm-generated proxy interface.

    @Override
    public void realmSet$role(int role) {
        this.role = role;
    }

    @Override
    public void realmSet$joinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    @Override
    public void realmSet$leaveTime(long leaveTime) {
        this.leaveTime = leaveTime;
    }

    @Override
    public void realmSet$roomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public void realmSet$userId(String userId) {
        // Assigns the field only on an unmanaged instance; Realm's proxy overrides this to write
        // the row.
        this.userId = userId;
    }

    @Override
    public void realmSet$displayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String realmGet$roomId() {
        return roomId;
    }

    @Override
    public void realmSet$avatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public void realmSet$nickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String realmGet$displayName() {
        return displayName;
    }

    @Override
    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    @Override
    public int realmGet$role() {
        return role;
    }

    @Override
    public long realmGet$joinTime() {
        return joinTime;
    }

    @Override
    public String realmGet$nickname() {
        return nickname;
    }

    @Override
    public long realmGet$leaveTime() {
        // A plain field read used only by unmanaged instances; a managed proxy reads the row
        // instead.
        return leaveTime;
    }
}
