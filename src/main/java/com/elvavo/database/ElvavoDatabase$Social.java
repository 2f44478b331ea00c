/*
 * Holds five deprecated settings-store handles for a linked social account: id, display name,
 * token, expiry and sync time. The @Deprecated mark makes javac warn wherever these fields are
 * referenced.
 */
package com.elvavo.database;

/**
 * Facebook: Deprecated
 *
 */
@Deprecated
public class ElvavoDatabase$Social {
    public static final ElvavoSettingStore facebookId = new ElvavoSettingStore("com.elvavo.user.social.facebook.id");
    public static final ElvavoSettingStore facebookDisplayName = new ElvavoSettingStore("com.elvavo.user.soical.facebook.displayname");
    public static final ElvavoSettingStore facebookToken = new ElvavoSettingStore("com.elvavo.user.social.facebook.token");
    public static final ElvavoSettingStore facebookExpires = new ElvavoSettingStore("com.elvavo.user.social.facebook.expires");
    public static final ElvavoSettingStore facebookSyncTime = new ElvavoSettingStore("com.elvavo.user.social.facebook.synctime");
}
