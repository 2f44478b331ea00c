/*
 * Declares the accessors through which a chat message record's persisted fields are read and
 * written. A getter exists for each field, and setters exist for all fields except messageId,
 * which can only be read through this interface. The setters for version and removed sit next to
 * their getters; the other setters are grouped after the getters.
 */
package io.realm;

public interface RLMChatMessageRealmProxyInterface {
    /**
     * Read-only here: no realmSet$messageId is declared, so callers using only this interface
     * cannot change it.
     */
    String realmGet$messageId();

    String realmGet$roomId();

    String realmGet$senderJid();

    String realmGet$type();

    int realmGet$messageType();

    long realmGet$date();

    String realmGet$content();

    /**
     * Latitude and longitude are plain doubles, with no range checks at this level.
     */
    double realmGet$latitude();

    double realmGet$longitude();

    int realmGet$status();

    int realmGet$direction();

    String realmGet$recordId();

    long realmGet$version();

    void realmSet$version(long value);

    String realmGet$nextVersionId();

    String realmGet$previousRecordId();

    int realmGet$removed();

    void realmSet$removed(int value);

    String realmGet$tags();

    long realmGet$editDate();

    String realmGet$replyMessageId();

    int realmGet$isDeletedRemotely();

    int realmGet$expectedReadCount();

    String realmGet$readJidSet();

    String realmGet$lastJoinerJid();

    int realmGet$allowAutoResend();

    int realmGet$sendFailureCount();

    void realmSet$roomId(String value);

    void realmSet$senderJid(String value);

    void realmSet$type(String value);

    void realmSet$messageType(int value);

    void realmSet$date(long value);

    void realmSet$content(String value);

    void realmSet$latitude(double value);

    void realmSet$longitude(double value);

    void realmSet$status(int value);

    void realmSet$direction(int value);

    void realmSet$recordId(String value);

    void realmSet$nextVersionId(String value);

    void realmSet$previousRecordId(String value);

    void realmSet$tags(String value);

    void realmSet$editDate(long value);

    void realmSet$replyMessageId(String value);

    void realmSet$isDeletedRemotely(int value);

    void realmSet$expectedReadCount(int value);

    void realmSet$readJidSet(String value);

    void realmSet$lastJoinerJid(String value);

    void realmSet$allowAutoResend(int value);

    void realmSet$sendFailureCount(int value);
}
