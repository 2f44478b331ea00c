package com.elvavo.elvavo.backup.provider.realm.table;

import android.support.annotation.Keep;

import io.realm.RealmObject;
import io.realm.com_elvavo_elvavo_backup_provider_realm_table_RLMChatMessageRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

@Keep
public class RLMChatMessage extends RealmObject
        implements com_elvavo_elvavo_backup_provider_realm_table_RLMChatMessageRealmProxyInterface {

    /**
     * These fields hold values only while the object is unmanaged. On a managed proxy they stay at
     * their defaults (null, 0, 0.0) and the data lives in Realm.
     */
    private String messageId;
    private String roomId;
    private String senderId;
    private String receiverId;
    private int messageType;
    private long timestamp;
    private String body;
    private String mediaUrl;
    private String thumbnailUrl;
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
     * Realm builds managed instances as proxy subclasses. Injecting the object context binds that
     * proxy to the realm and row Realm prepared for it. A plain new RLMChatMessage() skips this
     * branch and stays unmanaged.
     */
    public RLMChatMessage() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getMessageId() {
        return y();
    }

    public void setMessageId(String messageId) {
        n(messageId);
    }

    public String getRoomId() {
        return z();
    }

    public void setRoomId(String roomId) {
        o(roomId);
    }

    public String getSenderId() {
        return A();
    }

    public void setSenderId(String senderId) {
        p(senderId);
    }

    public int getMessageType() {
        return C();
    }

    public void setMessageType(int messageType) {
        g(messageType);
    }

    public long getTimestamp() {
        return D();
    }

    /**
     * d is overloaded: d(long) writes timestamp and d(double) writes longitude. Java picks the
     * overload by the argument's static type, and an int widens to long first. So d(5) sets
     * timestamp, not longitude.
     */
    public void setTimestamp(long timestamp) {
        d(timestamp);
    }

    public String getBody() {
        return E();
    }

    public void setBody(String body) {
        r(body);
    }

    public String getMediaUrl() {
        return F();
    }

    public void setMediaUrl(String mediaUrl) {
        s(mediaUrl);
    }

    public String getThumbnailUrl() {
        return G();
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        t(thumbnailUrl);
    }

    public double getLatitude() {
        return H();
    }

    public void setLatitude(double latitude) {
        c(latitude);
    }

    public double getLongitude() {
        return I();
    }

    /**
     * The double parameter selects d(double) and writes longitude. Changing it to long would
     * silently route the value to timestamp.
     */
    public void setLongitude(double longitude) {
        d(longitude);
    }

    public String getAddress() {
        return J();
    }

    public void setAddress(String address) {
        u(address);
    }

    public long getExpireTime() {
        return K();
    }

    public void setExpireTime(long expireTime) {
        e(expireTime);
    }

    public int getStatus() {
        return L();
    }

    public void setStatus(int status) {
        h(status);
    }

    public String getRemark() {
        return M();
    }

    public void setRemark(String remark) {
        v(remark);
    }

    public int getReadCount() {
        return N();
    }

    public void setReadCount(int readCount) {
        i(readCount);
    }

    public int getDeliveryState() {
        return O();
    }

    public void setDeliveryState(int deliveryState) {
        j(deliveryState);
    }

    public int getRetryCount() {
        return P();
    }

    public void setRetryCount(int retryCount) {
        k(retryCount);
    }

    public String getFileName() {
        return Q();
    }

    public void setFileName(String fileName) {
        w(fileName);
    }

    public String getFilePath() {
        return R();
    }

    public void setFilePath(String filePath) {
        x(filePath);
    }

    public String getMimeType() {
        return S();
    }

    public void setMimeType(String mimeType) {
        // y(String) writes mimeType while y() reads messageId, so accessors sharing a letter are
        // not a pair. The same split holds for z() roomId / z(String) checksum and A() senderId /
        // A(String) extra. Match accessors by field, not by letter.
        y(mimeType);
    }

    public String getChecksum() {
        return T();
    }

    public void setChecksum(String checksum) {
        z(checksum);
    }

    public long getSyncTime() {
        return U();
    }

    public void setSyncTime(long syncTime) {
        f(syncTime);
    }

    public String getExtra() {
        return V();
    }

    public void setExtra(String extra) {
        A(extra);
    }

    public int getFlags() {
        return W();
    }

    public void setFlags(int flags) {
        l(flags);
    }

    // Field accessors declared by the Realm-generated proxy interface.

    @Override
    public String A() {
        return senderId;
    }

    @Override
    public void A(String extra) {
        this.extra = extra;
    }

    @Override
    public String B() {
        return receiverId;
    }

    @Override
    public int C() {
        return messageType;
    }

    @Override
    public long D() {
        return timestamp;
    }

    @Override
    public String E() {
        return body;
    }

    @Override
    public String F() {
        return mediaUrl;
    }

    @Override
    public String G() {
        return thumbnailUrl;
    }

    @Override
    public double H() {
        return latitude;
    }

    @Override
    public double I() {
        return longitude;
    }

    @Override
    public String J() {
        return address;
    }

    @Override
    public long K() {
        return expireTime;
    }

    @Override
    public int L() {
        return status;
    }

    @Override
    public String M() {
        return remark;
    }

    @Override
    public int N() {
        return readCount;
    }

    @Override
    public int O() {
        return deliveryState;
    }

    @Override
    public int P() {
        return retryCount;
    }

    @Override
    public String Q() {
        return fileName;
    }

    @Override
    public String R() {
        return filePath;
    }

    @Override
    public String S() {
        return mimeType;
    }

    @Override
    public String T() {
        return checksum;
    }

    @Override
    public long U() {
        return syncTime;
    }

    @Override
    public String V() {
        return extra;
    }

    @Override
    public int W() {
        return flags;
    }

    @Override
    public void c(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void d(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void d(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void e(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public void f(long syncTime) {
        this.syncTime = syncTime;
    }

    @Override
    public void g(int messageType) {
        this.messageType = messageType;
    }

    @Override
    public void h(int status) {
        this.status = status;
    }

    @Override
    public void i(int readCount) {
        this.readCount = readCount;
    }

    @Override
    public void j(int deliveryState) {
        this.deliveryState = deliveryState;
    }

    @Override
    public void k(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public void l(int flags) {
        this.flags = flags;
    }

    public void n(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public void o(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public void p(String senderId) {
        this.senderId = senderId;
    }

    @Override
    public void q(String receiverId) {
        this.receiverId = receiverId;
    }

    @Override
    public void r(String body) {
        this.body = body;
    }

    @Override
    public void s(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    @Override
    public void t(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public void u(String address) {
        this.address = address;
    }

    @Override
    public void v(String remark) {
        this.remark = remark;
    }

    @Override
    public void w(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void x(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String y() {
        return messageId;
    }

    @Override
    public void y(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String z() {
        return roomId;
    }

    @Override
    public void z(String checksum) {
        this.checksum = checksum;
    }
}
