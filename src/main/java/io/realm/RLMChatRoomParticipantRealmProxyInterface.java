/*
 * Declares one getter and one setter for each of the eight participant properties.
 * RLMChatRoomParticipantRealmProxy implements it, and its copy method reads the source and writes
 * the new row through these methods.
 */
package io.realm;

public interface RLMChatRoomParticipantRealmProxyInterface {
    String realmGet$roomId();

    String realmGet$jid();

    String realmGet$identityId();

    String realmGet$identityName();

    int realmGet$status();

    long realmGet$joinedOn();

    int realmGet$role();

    long realmGet$version();

    void realmSet$roomId(String value);

    void realmSet$jid(String value);

    void realmSet$identityId(String value);

    void realmSet$identityName(String value);

    void realmSet$status(int value);

    void realmSet$joinedOn(long value);

    void realmSet$role(int value);

    void realmSet$version(long value);
}
