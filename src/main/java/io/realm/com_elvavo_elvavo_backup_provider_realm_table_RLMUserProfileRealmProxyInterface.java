package io.realm;

/**
 * The accessor interface Realm's annotation processor generates for RLMUserProfile
 * (the processor does not run in this build): one getter and setter per persisted field.
 */
public interface com_elvavo_elvavo_backup_provider_realm_table_RLMUserProfileRealmProxyInterface {
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public String realmGet$nickname();
    public void realmSet$nickname(String value);
    public String realmGet$avatarUrl();
    public void realmSet$avatarUrl(String value);
    public String realmGet$statusMessage();
    public void realmSet$statusMessage(String value);
}
