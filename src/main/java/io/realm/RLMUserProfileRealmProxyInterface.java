/*
 * Lists the accessors that RLMUserProfileRealmProxy's copy paths call; it has a getter for jid
 * but, unlike the other three fields, no setter.
 */
package io.realm;

public interface RLMUserProfileRealmProxyInterface {
    public String realmGet$coreDataVersion();
    public String realmGet$jid();
    public String realmGet$phoneNumber();
    public String realmGet$sqliteVersion();
    public void realmSet$coreDataVersion(String value);
    public void realmSet$phoneNumber(String value);
    public void realmSet$sqliteVersion(String value);
}
