package com.elvavo.utils;

/**
 * Unit a charging rate is priced in; the key is the server's unit name and the label suffix.
 */
public enum ChargingRateUnit {
    SECOND("sec"),
    MINUTE("min"),
    SMS("sms");

    private final String key;

    ChargingRateUnit(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * The unit whose key matches, ignoring case; otherwise the given default.
     */
    public static ChargingRateUnit fromKey(String key, ChargingRateUnit defaultUnit) {
        if (key != null) {
            for (ChargingRateUnit unit : values()) {
                if (unit.key.equalsIgnoreCase(key.trim())) {
                    return unit;
                }
            }
        }
        return defaultUnit;
    }
}
