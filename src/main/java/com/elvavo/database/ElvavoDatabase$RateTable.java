package com.elvavo.database;

/**
 * These keys sit under com.elvavo.elvavo. Keep the strings unchanged to reach stored values.
 */
public class ElvavoDatabase$RateTable {
    public static final ElvavoSettingStore chargingRateEtag = new ElvavoSettingStore("com.elvavo.elvavo.chargingRateEtag");
    public static final ElvavoSettingStore exchangeRateEtag = new ElvavoSettingStore("com.elvavo.elvavo.exchangeRateEtag");
    public static final ElvavoSettingStore originCountryCode = new ElvavoSettingStore("com.elvavo.elvavo.originCountryCode");
    public static final ElvavoSettingStore codeVersion = new ElvavoSettingStore("com.elvavo.elvavo.codeVersion");
}
