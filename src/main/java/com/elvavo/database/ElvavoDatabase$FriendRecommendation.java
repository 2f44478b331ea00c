package com.elvavo.database;

/**
 * Both keys repeat "elvavo" twice. Keep the strings as they are to reach stored values.
 */
public class ElvavoDatabase$FriendRecommendation {
    public static final ElvavoSettingStore lastUpdate = new ElvavoSettingStore("com.elvavo.elvavo.friendrecommendation.lastupdate");
    public static final ElvavoSettingStore nearbyLastUpdate = new ElvavoSettingStore("com.elvavo.elvavo.friendrecommendation.nearby.lastupdate");
}
