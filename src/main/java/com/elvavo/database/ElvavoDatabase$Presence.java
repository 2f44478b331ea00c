package com.elvavo.database;

/**
 * This is the only presence setting handle, stored under com.elvavo.presence.
 */
public class ElvavoDatabase$Presence {
    public static final ElvavoSettingStore userAvailable = new ElvavoSettingStore("com.elvavo.presence.userAvailable");
}
