package com.elvavo.elvavo.backup.provider.realm.table;

import android.support.annotation.Keep;

import io.realm.RealmObject;
import io.realm.com_elvavo_elvavo_backup_provider_realm_table_RLMChatRoomRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model for a backed-up chat room, with the same layout as the other tables. The public
 * accessors delegate to the proxy-interface methods so a managed proxy can redirect them to the
 * database.
 */
@Keep
public class RLMChatRoom extends RealmObject
        implements com_elvavo_elvavo_backup_provider_realm_table_RLMChatRoomRealmProxyInterface {

    private String roomId;
    private long createdTime;
    private long updatedTime;
    private int memberCount;
    private String name;
    private String topic;
    private String avatarUrl;
    private long lastActive;
    private int unreadCount;
    private int muteState;
    private String lastMessage;
    private String ownerId;
    private String extra;

    /**
     * Binds a Realm-created proxy to its context. A direct constructor call skips this and leaves
     * the object unmanaged.
     */
    public RLMChatRoom() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getRoomId() {
        return n();
    }

    public void setRoomId(String roomId) {
        h(roomId);
    }

    public long getCreatedTime() {
        return o();
    }

    public void setCreatedTime(long createdTime) {
        d(createdTime);
    }

    public long getUpdatedTime() {
        return p();
    }

    public void setUpdatedTime(long updatedTime) {
        e(updatedTime);
    }

    public int getMemberCount() {
        return q();
    }

    /**
     * The int parameter selects d(int), which writes memberCount, while d(long) writes
     * createdTime. Changing a parameter type between int and long would silently switch fields.
     * The same holds for e (unreadCount / updatedTime) and f (muteState / lastActive).
     */
    public void setMemberCount(int memberCount) {
        d(memberCount);
    }

    public String getName() {
        return r();
    }

    public void setName(String name) {
        i(name);
    }

    public String getTopic() {
        return s();
    }

    public void setTopic(String topic) {
        j(topic);
    }

    public String getAvatarUrl() {
        return t();
    }

    public void setAvatarUrl(String avatarUrl) {
        k(avatarUrl);
    }

    public long getLastActive() {
        return u();
    }

    public void setLastActive(long lastActive) {
        f(lastActive);
    }

    public int getUnreadCount() {
        return v();
    }

    public void setUnreadCount(int unreadCount) {
        e(unreadCount);
    }

    public int getMuteState() {
        return w();
    }

    public void setMuteState(int muteState) {
        f(muteState);
    }

    public String getLastMessage() {
        return x();
    }

    public void setLastMessage(String lastMessage) {
        l(lastMessage);
    }

    public String getOwnerId() {
        return y();
    }

    public void setOwnerId(String ownerId) {
        m(ownerId);
    }

    public String getExtra() {
        return z();
    }

    /**
     * n(String) writes extra while n() reads roomId, so setters and getters with the same letter
     * are not pairs.
     */
    public void setExtra(String extra) {
        n(extra);
    }

    // Field accessors declared by the Realm-generated proxy interface.

    @Override
    public void d(int memberCount) {
        this.memberCount = memberCount;
    }

    @Override
    public void d(long createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public void e(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public void e(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    @Override
    public void f(int muteState) {
        this.muteState = muteState;
    }

    @Override
    public void f(long lastActive) {
        this.lastActive = lastActive;
    }

    public void h(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public void i(String name) {
        this.name = name;
    }

    @Override
    public void j(String topic) {
        this.topic = topic;
    }

    @Override
    public void k(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void l(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public void m(String ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public String n() {
        return roomId;
    }

    @Override
    public void n(String extra) {
        this.extra = extra;
    }

    @Override
    public long o() {
        return createdTime;
    }

    @Override
    public long p() {
        return updatedTime;
    }

    @Override
    public int q() {
        return memberCount;
    }

    @Override
    public String r() {
        return name;
    }

    @Override
    public String s() {
        return topic;
    }

    @Override
    public String t() {
        return avatarUrl;
    }

    @Override
    public long u() {
        return lastActive;
    }

    @Override
    public int v() {
        return unreadCount;
    }

    @Override
    public int w() {
        return muteState;
    }

    @Override
    public String x() {
        return lastMessage;
    }

    @Override
    public String y() {
        return ownerId;
    }

    @Override
    public String z() {
        return extra;
    }

}
