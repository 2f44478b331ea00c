/*
 * Declares the field accessors shared by the chat-room proxy and the objects handed to its copy
 * methods, which cast both sides to this type to move values one field at a time. Every column has
 * a getter and a setter except roomId, which has only a getter.
 */
package io.realm;

public interface RLMChatRoomRealmProxyInterface {
    /**
     * With no setter declared for the key, copy code working through this type can read roomId but
     * never reassign it.
     */
    public String realmGet$roomId();
    public long realmGet$creationDate();
    public void realmSet$creationDate(long value);
    public long realmGet$lastUpdate();
    public void realmSet$lastUpdate(long value);
    public int realmGet$readOnly();
    public void realmSet$readOnly(int value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$owner();
    public void realmSet$owner(String value);
    public String realmGet$roomName();
    public void realmSet$roomName(String value);
    public long realmGet$version();
    public void realmSet$version(long value);
    public int realmGet$smartNotificationStatus();
    public void realmSet$smartNotificationStatus(int value);
    public int realmGet$location();
    public void realmSet$location(int value);
    public String realmGet$lastReadMsgIdLocal();
    public void realmSet$lastReadMsgIdLocal(String value);
    public String realmGet$lastReadMsgIdServer();
    public void realmSet$lastReadMsgIdServer(String value);
    public String realmGet$themeId();
    public void realmSet$themeId(String value);
}
