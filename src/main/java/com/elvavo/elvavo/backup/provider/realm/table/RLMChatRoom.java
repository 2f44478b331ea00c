/*
 * Defines a Realm database record for a chat room: a room identifier, creation, update and
 * last-active times, member and unread counts, display strings, a last-message string and an owner
 * identifier. Each public getter and setter forwards to the matching realmGet$ or realmSet$
 * method, which on an unmanaged instance uses the private field and on a Realm-managed proxy is
 * overridden to use the database row. No Realm link field ties a room to RLMChatMessage or
 * RLMChatRoomParticipant; those classes only hold a roomId string of their own.
 */
package com.elvavo.elvavo.backup.provider.realm.table;

import android.support.annotation.Keep;

import io.realm.RealmObject;
import io.realm.com_elvavo_elvavo_backup_provider_realm_table_RLMChatRoomRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

@Keep
public class RLMChatRoom extends RealmObject
        implements com_elvavo_elvavo_backup_provider_realm_table_RLMChatRoomRealmProxyInterface {

    /**
     * No annotation marks roomId as a primary key or index, so this class by itself does not stop
     * two rows from sharing one roomId.
     */
    private String roomId;
    private long createdTime;
    private long updatedTime;
    /**
     * memberCount and unreadCount are stored values, not counted from participant or message rows;
     * they change only when their setters are called.
     */
    private int memberCount;
    private String name;
    private String topic;
    private String avatarUrl;
    private long lastActive;
    private int unreadCount;
    private int muteState;
    private String lastMessage;
    private String ownerId;
    private String extra;

    /**
     * Only Realm's proxy subclass passes the instanceof check and has its Realm context injected;
     * an instance made with new stays unmanaged and keeps its values in the fields.
     */
    public RLMChatRoom() {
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

    public long getCreatedTime() {
        return realmGet$createdTime();
    }

    public void setCreatedTime(long createdTime) {
        realmSet$createdTime(createdTime);
    }

    /**
     * Nothing here keeps updatedTime at or after createdTime; each time is set on its own.
     */
    public long getUpdatedTime() {
        return realmGet$updatedTime();
    }

    public void setUpdatedTime(long updatedTime) {
        realmSet$updatedTime(updatedTime);
    }

    public int getMemberCount() {
        return realmGet$memberCount();
    }

    public void setMemberCount(int memberCount) {
        realmSet$memberCount(memberCount);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getTopic() {
        return realmGet$topic();
    }

    public void setTopic(String topic) {
        realmSet$topic(topic);
    }

    public String getAvatarUrl() {
        return realmGet$avatarUrl();
    }

    public void setAvatarUrl(String avatarUrl) {
        realmSet$avatarUrl(avatarUrl);
    }

    public long getLastActive() {
        return realmGet$lastActive();
    }

    public void setLastActive(long lastActive) {
        realmSet$lastActive(lastActive);
    }

    public int getUnreadCount() {
        return realmGet$unreadCount();
    }

    /**
     * Accepts any int, including negative values, since no bounds check is done.
     */
    public void setUnreadCount(int unreadCount) {
        realmSet$unreadCount(unreadCount);
    }

    public int getMuteState() {
        return realmGet$muteState();
    }

    public void setMuteState(int muteState) {
        realmSet$muteState(muteState);
    }

    public String getLastMessage() {
        return realmGet$lastMessage();
    }

    /**
     * Holds its own String, not a link to an RLMChatMessage row, so it does not follow later edits
     * to that message.
     */
    public void setLastMessage(String lastMessage) {
        realmSet$lastMessage(lastMessage);
    }

    public String getOwnerId() {
        return realmGet$ownerId();
    }

    public void setOwnerId(String ownerId) {
        realmSet$ownerId(ownerId);
    }

    public String getExtra() {
        return realmGet$extra();
    }

    public void setExtra(String extra) {
        realmSet$extra(extra);
    }

    // Field accessors declared by the Realm-generated proxy interface.

    @Override
    public void realmSet$memberCount(int memberCount) {
        // Runs only on unmanaged instances; a managed proxy overrides it to write the row inside a
        // transaction.
        this.memberCount = memberCount;
    }

    @Override
    public void realmSet$createdTime(long createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public void realmSet$unreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public void realmSet$updatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    @Override
    public void realmSet$muteState(int muteState) {
        this.muteState = muteState;
    }

    @Override
    public void realmSet$lastActive(long lastActive) {
        this.lastActive = lastActive;
    }

    public void realmSet$roomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$topic(String topic) {
        this.topic = topic;
    }

    @Override
    public void realmSet$avatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void realmSet$lastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public void realmSet$ownerId(String ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public String realmGet$roomId() {
        // Also read by Realm when an unmanaged room is copied into a Realm, so the value held here
        // at that moment becomes the row's roomId.
        return roomId;
    }

    @Override
    public void realmSet$extra(String extra) {
        this.extra = extra;
    }

    @Override
    public long realmGet$createdTime() {
        return createdTime;
    }

    @Override
    public long realmGet$updatedTime() {
        return updatedTime;
    }

    @Override
    public int realmGet$memberCount() {
        return memberCount;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$topic() {
        return topic;
    }

    @Override
    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    @Override
    public long realmGet$lastActive() {
        return lastActive;
    }

    @Override
    public int realmGet$unreadCount() {
        return unreadCount;
    }

    @Override
    public int realmGet$muteState() {
        return muteState;
    }

    @Override
    public String realmGet$lastMessage() {
        return lastMessage;
    }

    @Override
    public String realmGet$ownerId() {
        return ownerId;
    }

    @Override
    public String realmGet$extra() {
        // Returns the string last set, or null if it was never set.
        return extra;
    }

}
