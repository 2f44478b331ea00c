/*
 * Holds verification capability, signature and expiry keys. The device secret key is private and
 * is stored encrypted through ElvavoDatabase.setEncryptedSetting and read back decrypted.
 */
package com.elvavo.database;

public class ElvavoDatabase$UserVerify {
    public static final ElvavoSettingStore verifyCapabilities = new ElvavoSettingStore("com.elvavo.connect.verity.capabilities");
    public static final ElvavoSettingStore verifyCapsig = new ElvavoSettingStore("com.elvavo.connect.verify.capsig");
    public static final ElvavoSettingStore verifyExpires = new ElvavoSettingStore("com.elvavo.connect.verity.expires");

    private static final ElvavoSettingStore deviceSecret = new ElvavoSettingStore("com.elvavo.connect.verify.device.secret");

    public static String getDeviceSecret() {
        // A missing secret is logged by getDecryptedSetting and yields null.
        return ElvavoDatabase.getDecryptedSetting(deviceSecret);
    }

    public static void setDeviceSecret(String deviceSecretStr) {
        ElvavoDatabase.setEncryptedSetting(deviceSecret, deviceSecretStr);
    }
}
