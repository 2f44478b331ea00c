/*
 * Defines a Realm database record for a chat message, holding string identifiers, a text body,
 * media links, coordinates, file details and several int and long state values. Public getters and
 * setters never touch the fields directly; each one forwards to the matching realmGet$ or
 * realmSet$ method of the proxy interface. On an unmanaged instance created with new, those
 * methods read and write the private fields below. On a managed object, Realm's generated proxy
 * subclass overrides them to read and write the database row, and writes then must run inside a
 * Realm write transaction.
 */
package com.elvavo.elvavo.backup.provider.realm.table;

import android.support.annotation.Keep;

import io.realm.RealmObject;
import io.realm.com_elvavo_elvavo_backup_provider_realm_table_RLMChatMessageRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

@Keep
public class RLMChatMessage extends RealmObject
        implements com_elvavo_elvavo_backup_provider_realm_table_RLMChatMessageRealmProxyInterface {

    /**
     * The fields are the store only while the object is unmanaged; a managed proxy keeps its
     * values in its row, so on such an object these fields stay at their Java defaults (null for
     * strings, 0 for numbers).
     */
    private String messageId;
    private String roomId;
    private String senderId;
    private String receiverId;
    /**
     * Primitive columns cannot hold null: an unset messageType, status, readCount, deliveryState,
     * retryCount or flags reads back as 0, so a stored 0 cannot be told apart from never set.
     */
    private int messageType;
    /**
     * timestamp, expireTime and syncTime are plain longs and default to 0; no unit or conversion
     * is applied anywhere in this class.
     */
    private long timestamp;
    private String body;
    private String mediaUrl;
    private String thumbnailUrl;
    /**
     * latitude and longitude default to 0.0 when never set, which is also a valid coordinate pair,
     * so (0.0, 0.0) may mean either a real point or no location.
     */
    private double latitude;
    private double longitude;
    private String address;
    private long expireTime;
    private int status;
    private String remark;
    private int readCount;
    private int deliveryState;
    private int retryCount;
    private String fileName;
    private String filePath;
    private String mimeType;
    private String checksum;
    private long syncTime;
    private String extra;
    private int flags;

    /**
     * Realm creates its proxy subclass through this constructor; the instanceof check is true only
     * for that proxy, which then takes the Realm instance and row it belongs to before any
     * accessor runs. A plain new RLMChatMessage() fails the check and stays unmanaged, so for
     * example setBody("hi") only stores "hi" in the body field until the object is copied into a
     * Realm.
     */
    public RLMChatMessage() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Goes through realmGet$messageId rather than the field, because on a managed proxy the field
     * is never filled and would return null, while the proxy's override reads the stored value.
     */
    public String getMessageId() {
        return realmGet$messageId();
    }

    /**
     * On a managed object this write needs an open write transaction on the owning Realm, and
     * Realm throws an IllegalStateException without one; on an unmanaged object it only assigns
     * the field.
     */
    public void setMessageId(String messageId) {
        realmSet$messageId(messageId);
    }

    public String getRoomId() {
        return realmGet$roomId();
    }

    public void setRoomId(String roomId) {
        realmSet$roomId(roomId);
    }

    public String getSenderId() {
        return realmGet$senderId();
    }

    public void setSenderId(String senderId) {
        realmSet$senderId(senderId);
    }

    public int getMessageType() {
        return realmGet$messageType();
    }

    public void setMessageType(int messageType) {
        realmSet$messageType(messageType);
    }

    /**
     * Returns exactly the long last passed to setTimestamp; nothing here changes its unit or time
     * zone.
     */
    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public String getBody() {
        return realmGet$body();
    }

    public void setBody(String body) {
        realmSet$body(body);
    }

    public String getMediaUrl() {
        return realmGet$mediaUrl();
    }

    public void setMediaUrl(String mediaUrl) {
        realmSet$mediaUrl(mediaUrl);
    }

    public String getThumbnailUrl() {
        return realmGet$thumbnailUrl();
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        realmSet$thumbnailUrl(thumbnailUrl);
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    /**
     * Stored as given with no range check, so a value outside -90 to 90 is kept unchanged.
     */
    public void setLatitude(double latitude) {
        realmSet$latitude(latitude);
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(double longitude) {
        realmSet$longitude(longitude);
    }

    public String getAddress() {
        return realmGet$address();
    }

    public void setAddress(String address) {
        realmSet$address(address);
    }

    public long getExpireTime() {
        return realmGet$expireTime();
    }

    public void setExpireTime(long expireTime) {
        realmSet$expireTime(expireTime);
    }

    public int getStatus() {
        return realmGet$status();
    }

    public void setStatus(int status) {
        realmSet$status(status);
    }

    public String getRemark() {
        return realmGet$remark();
    }

    public void setRemark(String remark) {
        realmSet$remark(remark);
    }

    public int getReadCount() {
        return realmGet$readCount();
    }

    /**
     * Any int is accepted, including negative values; nothing here increments the count or keeps
     * it from going down.
     */
    public void setReadCount(int readCount) {
        realmSet$readCount(readCount);
    }

    public int getDeliveryState() {
        return realmGet$deliveryState();
    }

    public void setDeliveryState(int deliveryState) {
        realmSet$deliveryState(deliveryState);
    }

    public int getRetryCount() {
        return realmGet$retryCount();
    }

    /**
     * The retry count is whatever the caller stores; this class does not increment it or cap it.
     */
    public void setRetryCount(int retryCount) {
        realmSet$retryCount(retryCount);
    }

    public String getFileName() {
        return realmGet$fileName();
    }

    public void setFileName(String fileName) {
        realmSet$fileName(fileName);
    }

    public String getFilePath() {
        return realmGet$filePath();
    }

    public void setFilePath(String filePath) {
        realmSet$filePath(filePath);
    }

    public String getMimeType() {
        return realmGet$mimeType();
    }

    public void setMimeType(String mimeType) {
        realmSet$mimeType(mimeType);
    }

    public String getChecksum() {
        return realmGet$checksum();
    }

    public void setChecksum(String checksum) {
        realmSet$checksum(checksum);
    }

    public long getSyncTime() {
        return realmGet$syncTime();
    }

    public void setSyncTime(long syncTime) {
        realmSet$syncTime(syncTime);
    }

    public String getExtra() {
        return realmGet$extra();
    }

    public void setExtra(String extra) {
        realmSet$extra(extra);
    }

    /**
     * Returns the whole int; no bit is masked or tested here, so any meaning of single bits is up
     * to the callers.
     */
    public int getFlags() {
        return realmGet$flags();
    }

    public void setFlags(int flags) {
        realmSet$flags(flags);
    }

    // Field accessors declared by the Realm-generated proxy interface.

    @Override
    public String realmGet$senderId() {
        // A plain field read; for managed objects the proxy overrides this method, so this body
        // runs only on unmanaged instances.
        return senderId;
    }

    @Override
    public void realmSet$extra(String extra) {
        // A direct assignment with no transaction check; the transaction rule applies only through
        // the proxy's override on a managed object.
        this.extra = extra;
    }

    @Override
    public String realmGet$receiverId() {
        return receiverId;
    }

    @Override
    public int realmGet$messageType() {
        return messageType;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public String realmGet$body() {
        return body;
    }

    @Override
    public String realmGet$mediaUrl() {
        return mediaUrl;
    }

    @Override
    public String realmGet$thumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public long realmGet$expireTime() {
        return expireTime;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$remark() {
        return remark;
    }

    @Override
    public int realmGet$readCount() {
        return readCount;
    }

    @Override
    public int realmGet$deliveryState() {
        return deliveryState;
    }

    @Override
    public int realmGet$retryCount() {
        return retryCount;
    }

    @Override
    public String realmGet$fileName() {
        return fileName;
    }

    @Override
    public String realmGet$filePath() {
        return filePath;
    }

    @Override
    public String realmGet$mimeType() {
        return mimeType;
    }

    @Override
    public String realmGet$checksum() {
        return checksum;
    }

    @Override
    public long realmGet$syncTime() {
        return syncTime;
    }

    @Override
    public String realmGet$extra() {
        return extra;
    }

    @Override
    public int realmGet$flags() {
        return flags;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        // Assigns the double unchanged, with no rounding or validation.
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$expireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public void realmSet$syncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    @Override
    public void realmSet$messageType(int messageType) {
        this.messageType = messageType;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

    @Override
    public void realmSet$readCount(int readCount) {
        this.readCount = readCount;
    }

    @Override
    public void realmSet$deliveryState(int deliveryState) {
        this.deliveryState = deliveryState;
    }

    @Override
    public void realmSet$retryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public void realmSet$flags(int flags) {
        this.flags = flags;
    }

    /**
     * Called by setMessageId; on an unmanaged object the value held here when it is copied into a
     * Realm is the identifier the new row receives.
     */
    public void realmSet$messageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public void realmSet$roomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public void realmSet$senderId(String senderId) {
        this.senderId = senderId;
    }

    @Override
    public void realmSet$receiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    @Override
    public void realmSet$body(String body) {
        this.body = body;
    }

    @Override
    public void realmSet$mediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    @Override
    public void realmSet$thumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public void realmSet$remark(String remark) {
        this.remark = remark;
    }

    @Override
    public void realmSet$fileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void realmSet$filePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Used by getMessageId and also by Realm's copy of an unmanaged object into a Realm, which
     * reads values through these interface getters.
     */
    @Override
    public String realmGet$messageId() {
        return messageId;
    }

    @Override
    public void realmSet$mimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String realmGet$roomId() {
        return roomId;
    }

    @Override
    public void realmSet$checksum(String checksum) {
        // Stores the string as given; nothing here computes it or checks it against the body or
        // any file content.
        this.checksum = checksum;
    }
}
