/*
 * Holds two settings-store handles keyed under com.elvavo.channel; the class stores no values
 * itself.
 */
package com.elvavo.database;

public class ElvavoDatabase$Channel {
    public static final ElvavoSettingStore firstSync = new ElvavoSettingStore("com.elvavo.channel.firstSync");
    public static final ElvavoSettingStore timeSync = new ElvavoSettingStore("com.elvavo.channel.time.sync");
}
