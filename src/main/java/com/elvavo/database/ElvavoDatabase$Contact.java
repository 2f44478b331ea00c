/*
 * Holds four settings-store handles. Two use older keys with a Data: or Service: prefix rather
 * than the com.elvavo.contact namespace, so each key string must stay as written to reach stored
 * values.
 */
package com.elvavo.database;

public class ElvavoDatabase$Contact {
    public static final ElvavoSettingStore importedAddressBook = new ElvavoSettingStore("Data:ImportedAddressBook");
    public static final ElvavoSettingStore rosterVersion = new ElvavoSettingStore("Service:RosterVersion");
    public static final ElvavoSettingStore fullSyncedVersion = new ElvavoSettingStore("com.elvavo.contact.synced.version.full");
    public static final ElvavoSettingStore syncedUpdateTime = new ElvavoSettingStore("com.elvavo.contact.synced.updateTime");
}
