/*
 * Holds two handles under com.elvavo.multidevice and a check that lets only account levels 0 and 1
 * follow the centralized-storage preference.
 */
package com.elvavo.database;

public class ElvavoDatabase$MultiDevice {
    public static final ElvavoSettingStore exportSetting = new ElvavoSettingStore("com.elvavo.multidevice.export");
    public static final ElvavoSettingStore restoreSetting = new ElvavoSettingStore("com.elvavo.multidevice.restore");

    public static boolean isMultiDeviceAllowed(int accountLevel) {
        // Levels 0 and 1 return the cs preference; any other level, such as 2 or -1, returns false
        // without reading the store.
        if (0 == accountLevel || 1 == accountLevel) {
            return ElvavoDatabase$System.csPreferencesEnabled.getBoolean();
        } else {
            return false;
        }
    }
}
