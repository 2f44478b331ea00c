/*
 * Holds the log tag and the encrypt-on-write, decrypt-on-read helpers that the ElvavoDatabase$
 * classes use for secret values. The private constructor prevents instances from being created.
 */
package com.elvavo.database;

import com.elvavo.Log;
import com.elvavo.utils.ElvavoSimpleCrypto;

public class ElvavoDatabase {

    final static String logTag = ElvavoDatabase.class.getSimpleName();

    private ElvavoDatabase() {
    }

    protected static String getDecryptedSetting(ElvavoSettingStore storeEntry) {
        String result = null;

        String resultContent = storeEntry.getString();
        // Only a present value is decrypted; a null value is logged with its key and returned as
        // null.
        if (resultContent != null) {
            result = ElvavoSimpleCrypto.decrypt(resultContent);
        } else {
            Log.error("entry value is null!!! key: " + storeEntry.getKey());
        }

        return result;
    }

    protected static void setEncryptedSetting(ElvavoSettingStore storeEntry, String value) {
        // A null value is passed through without encryption.
        String settingVal = value == null ? null : ElvavoSimpleCrypto.encrypt(value);
        storeEntry.setString(settingVal);
    }
}
