package io.realm;

/**
 * The accessor interface Realm's annotation processor generates for RLMChatRoomParticipant
 * (the processor does not run in this build): one getter and setter per persisted field.
 */
public interface com_elvavo_elvavo_backup_provider_realm_table_RLMChatRoomParticipantRealmProxyInterface {
    public String realmGet$roomId();
    public void realmSet$roomId(String value);
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public String realmGet$displayName();
    public void realmSet$displayName(String value);
    public String realmGet$avatarUrl();
    public void realmSet$avatarUrl(String value);
    public int realmGet$role();
    public void realmSet$role(int value);
    public long realmGet$joinTime();
    public void realmSet$joinTime(long value);
    public String realmGet$nickname();
    public void realmSet$nickname(String value);
    public long realmGet$leaveTime();
    public void realmSet$leaveTime(long value);
}
