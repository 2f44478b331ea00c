/*
 * Holds three settings-store handles whose keys sit under com.elvavo.autoResendConfig. Values are
 * read and written through each ElvavoSettingStore, not here.
 */
package com.elvavo.database;

public class ElvavoDatabase$AutoResendConfig {
    public static final ElvavoSettingStore displaySendFailureCountEnabled =
            new ElvavoSettingStore("com.elvavo.autoResendConfig.displaySendFailureCountEnabled");

    public static final ElvavoSettingStore resendExpirationTime =
            new ElvavoSettingStore("com.elvavo.autoResendConfig.resendExpirationTime");

    public static final ElvavoSettingStore autoResendMessageLimit =
            new ElvavoSettingStore("com.elvavo.autoResendConfig.AutoResendMessageLimit");
}
