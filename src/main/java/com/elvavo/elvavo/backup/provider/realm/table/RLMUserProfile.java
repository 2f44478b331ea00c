/*
 * Defines a Realm database record holding four strings for a user: an id, a nickname, an avatar
 * link and a status message. Getters and setters forward to the realmGet$ and realmSet$ methods,
 * which use the private fields on unmanaged instances and the database row on Realm-managed
 * proxies.
 */
package com.elvavo.elvavo.backup.provider.realm.table;

import android.support.annotation.Keep;

import io.realm.RealmObject;
import io.realm.com_elvavo_elvavo_backup_provider_realm_table_RLMUserProfileRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model for a user profile.
 */
@Keep
public class RLMUserProfile extends RealmObject
        implements com_elvavo_elvavo_backup_provider_realm_table_RLMUserProfileRealmProxyInterface {

    /**
     * All four fields are Strings, so each reads null until it is set.
     */
    private String userId;
    private String nickname;
    private String avatarUrl;
    private String statusMessage;

    /**
     * Only Realm's proxy subclass injects its Realm context here; an instance made with new stays
     * unmanaged and keeps values in the fields.
     */
    public RLMUserProfile() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getUserId() {
        return realmGet$userId();
    }

    public void setUserId(String userId) {
        realmSet$userId(userId);
    }

    public String getNickname() {
        return realmGet$nickname();
    }

    public void setNickname(String nickname) {
        realmSet$nickname(nickname);
    }

    public String getAvatarUrl() {
        return realmGet$avatarUrl();
    }

    public void setAvatarUrl(String avatarUrl) {
        realmSet$avatarUrl(avatarUrl);
    }

    public String getStatusMessage() {
        return realmGet$statusMessage();
    }

    public void setStatusMessage(String statusMessage) {
        realmSet$statusMessage(statusMessage);
    }

    // Field accessors declared by the Realm-generated proxy interface.

    @Override
    public String realmGet$userId() {
        return userId;
    }

    /**
     * Called by setUserId; on an unmanaged profile the value held here when it is copied into a
     * Realm becomes the row's userId.
     */
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    @Override
    public String realmGet$nickname() {
        return nickname;
    }

    @Override
    public void realmSet$nickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    @Override
    public void realmSet$avatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String realmGet$statusMessage() {
        return statusMessage;
    }

    @Override
    public void realmSet$statusMessage(String statusMessage) {
        // Assigns the field only on unmanaged instances; a managed proxy overrides this to write
        // its row inside a transaction.
        this.statusMessage = statusMessage;
    }
}
