/*
 * Declares a realmGet$ and realmSet$ pair for each persisted field of a chat message, so a class
 * implementing it reads and writes each field through these accessors. The field types are String,
 * int, long and double.
 */
package io.realm;

/**
 * The accessor interface Realm's annotation processor generates for RLMChatMessage
 * (the processor does not run in this build): one getter and setter per persisted field.
 */
public interface com_elvavo_elvavo_backup_provider_realm_table_RLMChatMessageRealmProxyInterface {
    /**
     * The String-typed fields can hold null; the int, long and double accessors carry primitives,
     * which cannot.
     */
    public String realmGet$messageId();
    public void realmSet$messageId(String value);
    public String realmGet$roomId();
    public void realmSet$roomId(String value);
    public String realmGet$senderId();
    public void realmSet$senderId(String value);
    public String realmGet$receiverId();
    public void realmSet$receiverId(String value);
    /**
     * messageType, status, deliveryState, retryCount, readCount and flags share the int type.
     */
    public int realmGet$messageType();
    public void realmSet$messageType(int value);
    /**
     * timestamp, expireTime and syncTime are long values.
     */
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
    public String realmGet$body();
    public void realmSet$body(String value);
    public String realmGet$mediaUrl();
    public void realmSet$mediaUrl(String value);
    public String realmGet$thumbnailUrl();
    public void realmSet$thumbnailUrl(String value);
    /**
     * latitude and longitude are doubles, the same types RLMGeoLocation's accessors use for its
     * coordinates.
     */
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
    public String realmGet$address();
    public void realmSet$address(String value);
    public long realmGet$expireTime();
    public void realmSet$expireTime(long value);
    public int realmGet$status();
    public void realmSet$status(int value);
    public String realmGet$remark();
    public void realmSet$remark(String value);
    public int realmGet$readCount();
    public void realmSet$readCount(int value);
    public int realmGet$deliveryState();
    public void realmSet$deliveryState(int value);
    public int realmGet$retryCount();
    public void realmSet$retryCount(int value);
    public String realmGet$fileName();
    public void realmSet$fileName(String value);
    public String realmGet$filePath();
    public void realmSet$filePath(String value);
    public String realmGet$mimeType();
    public void realmSet$mimeType(String value);
    public String realmGet$checksum();
    public void realmSet$checksum(String value);
    public long realmGet$syncTime();
    public void realmSet$syncTime(long value);
    public String realmGet$extra();
    public void realmSet$extra(String value);
    public int realmGet$flags();
    public void realmSet$flags(int value);
}
