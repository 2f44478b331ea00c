package com.elvavo.type;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Make/model specific settings provisioned by the server (the device attributes of
 * MUMSDeviceProfile), read by key.
 */
public class DeviceProfile {

    private final Map<String, String> settings;

    /**
     * The attributes are copied, so later changes to the given map do not show here.
     */
    public DeviceProfile(Map<String, String> deviceAttributes) {
        settings = deviceAttributes == null ? Collections.<String, String>emptyMap()
                : new HashMap<String, String>(deviceAttributes);
    }

    /**
     * The raw provisioned value, or null when the key is not provisioned.
     */
    public String getSetting(String key) {
        return settings.get(key);
    }

    public String getString(String key) {
        return getSetting(key);
    }

    /**
     * -1 when the key is not provisioned or its value is not a number.
     */
    public int getInt(String key) {
        String value = getSetting(key);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                // Not a number: treated as not provisioned.
            }
        }
        return -1;
    }
}
