/*
 * Declares a realmGet$ and realmSet$ pair for each persisted field of a chat room; implementers
 * store and read the room's values through them.
 */
package io.realm;

/**
 * The accessor interface Realm's annotation processor generates for RLMChatRoom
 * (the processor does not run in this build): one getter and setter per persisted field.
 */
public interface com_elvavo_elvavo_backup_provider_realm_table_RLMChatRoomRealmProxyInterface {
    /**
     * roomId is a String here, as in the message and participant accessors.
     */
    public String realmGet$roomId();
    public void realmSet$roomId(String value);
    /**
     * createdTime, updatedTime and lastActive are long values.
     */
    public long realmGet$createdTime();
    public void realmSet$createdTime(long value);
    public long realmGet$updatedTime();
    public void realmSet$updatedTime(long value);
    public int realmGet$memberCount();
    public void realmSet$memberCount(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$topic();
    public void realmSet$topic(String value);
    public String realmGet$avatarUrl();
    public void realmSet$avatarUrl(String value);
    public long realmGet$lastActive();
    public void realmSet$lastActive(long value);
    public int realmGet$unreadCount();
    public void realmSet$unreadCount(int value);
    public int realmGet$muteState();
    public void realmSet$muteState(int value);
    public String realmGet$lastMessage();
    public void realmSet$lastMessage(String value);
    public String realmGet$ownerId();
    public void realmSet$ownerId(String value);
    public String realmGet$extra();
    public void realmSet$extra(String value);
}
