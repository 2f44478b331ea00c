package com.elvavo.database;

/**
 * Each field here only names a key under the com.elvavo.app.config prefix in the settings store.
 */
public class ElvavoDatabase$AppConfig {
    public static final ElvavoSettingStore allowCentsCurrencyFormat =
            new ElvavoSettingStore("com.elvavo.app.config.allowCentsCurrencyFormat");
    public static final ElvavoSettingStore currencyPrecision =
            new ElvavoSettingStore("com.elvavo.app.config.currencyPrecision");
    public static final ElvavoSettingStore membershipSchemaVersion =
            new ElvavoSettingStore("com.elvavo.app.config.membershipSchemaVersion");
    public static final ElvavoSettingStore pagingFetchGroupInfoEnabled =
            new ElvavoSettingStore("com.elvavo.app.config.pagingFetchGroupInfoEnabled");
}
