/*
 * Holds two settings-store handles under com.elvavo.store: a sync marker and a debug purchase
 * flag.
 */
package com.elvavo.database;

public class ElvavoDatabase$Store {
    public static final ElvavoSettingStore getMyApplyingSynced = new ElvavoSettingStore("com.elvavo.store.getmyapplying.synced");
    public static final ElvavoSettingStore debugPurchaseFlag = new ElvavoSettingStore("com.elvavo.store.debug.purchase.flag");
}
