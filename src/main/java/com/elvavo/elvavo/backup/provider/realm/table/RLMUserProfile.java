package com.elvavo.elvavo.backup.provider.realm.table;

import android.support.annotation.Keep;

import io.realm.RealmObject;
import io.realm.com_elvavo_elvavo_backup_provider_realm_table_RLMUserProfileRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model for a user profile. Unlike the other tables, each letter here is a true pair: e()
 * and e(String) both touch userId, and likewise f for nickname, g for avatarUrl and h for
 * statusMessage.
 */
@Keep
public class RLMUserProfile extends RealmObject
        implements com_elvavo_elvavo_backup_provider_realm_table_RLMUserProfileRealmProxyInterface {

    private String userId;
    private String nickname;
    private String avatarUrl;
    private String statusMessage;

    /**
     * Binds a Realm-created proxy to its context. A direct constructor call skips this and leaves
     * the object unmanaged.
     */
    public RLMUserProfile() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getUserId() {
        return e();
    }

    public void setUserId(String userId) {
        e(userId);
    }

    public String getNickname() {
        return f();
    }

    public void setNickname(String nickname) {
        f(nickname);
    }

    public String getAvatarUrl() {
        return g();
    }

    public void setAvatarUrl(String avatarUrl) {
        g(avatarUrl);
    }

    public String getStatusMessage() {
        return h();
    }

    public void setStatusMessage(String statusMessage) {
        h(statusMessage);
    }

    // Field accessors declared by the Realm-generated proxy interface.

    @Override
    public String e() {
        return userId;
    }

    public void e(String userId) {
        this.userId = userId;
    }

    @Override
    public String f() {
        return nickname;
    }

    @Override
    public void f(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String g() {
        return avatarUrl;
    }

    @Override
    public void g(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String h() {
        return statusMessage;
    }

    @Override
    public void h(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
