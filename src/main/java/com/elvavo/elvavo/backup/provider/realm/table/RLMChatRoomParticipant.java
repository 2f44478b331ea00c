package com.elvavo.elvavo.backup.provider.realm.table;

import android.support.annotation.Keep;

import io.realm.RealmObject;
import io.realm.com_elvavo_elvavo_backup_provider_realm_table_RLMChatRoomParticipantRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model for a chat room participant. Public accessors delegate to the proxy-interface
 * methods so a managed proxy redirects them to the database.
 */
@Keep
public class RLMChatRoomParticipant extends RealmObject
        implements com_elvavo_elvavo_backup_provider_realm_table_RLMChatRoomParticipantRealmProxyInterface {

    private String roomId;
    private String userId;
    private String displayName;
    private String avatarUrl;
    private int role;
    private long joinTime;
    private String nickname;
    private long leaveTime;

    /**
     * Binds a Realm-created proxy to its context. A direct constructor call stays unmanaged.
     */
    public RLMChatRoomParticipant() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getRoomId() {
        return i();
    }

    public void setRoomId(String roomId) {
        f(roomId);
    }

    public String getUserId() {
        return j();
    }

    public void setUserId(String userId) {
        g(userId);
    }

    public String getDisplayName() {
        return k();
    }

    public void setDisplayName(String displayName) {
        h(displayName);
    }

    public String getAvatarUrl() {
        return l();
    }

    public void setAvatarUrl(String avatarUrl) {
        // i(String) writes avatarUrl while i() reads roomId. Likewise j(String) writes nickname
        // but j() reads userId. Pair accessors by field, not by letter.
        i(avatarUrl);
    }

    public int getRole() {
        return m();
    }

    public void setRole(int role) {
        b(role);
    }

    public long getJoinTime() {
        return n();
    }

    public void setJoinTime(long joinTime) {
        c(joinTime);
    }

    public String getNickname() {
        return o();
    }

    public void setNickname(String nickname) {
        j(nickname);
    }

    public long getLeaveTime() {
        return p();
    }

    public void setLeaveTime(long leaveTime) {
        d(leaveTime);
    }

    // Field accessors declared by the Realm-generated proxy interface.

    @Override
    public void b(int role) {
        this.role = role;
    }

    @Override
    public void c(long joinTime) {
        this.joinTime = joinTime;
    }

    @Override
    public void d(long leaveTime) {
        this.leaveTime = leaveTime;
    }

    @Override
    public void f(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public void g(String userId) {
        this.userId = userId;
    }

    @Override
    public void h(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String i() {
        return roomId;
    }

    @Override
    public void i(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String j() {
        return userId;
    }

    @Override
    public void j(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String k() {
        return displayName;
    }

    @Override
    public String l() {
        return avatarUrl;
    }

    @Override
    public int m() {
        return role;
    }

    @Override
    public long n() {
        return joinTime;
    }

    @Override
    public String o() {
        return nickname;
    }

    @Override
    public long p() {
        return leaveTime;
    }
}
