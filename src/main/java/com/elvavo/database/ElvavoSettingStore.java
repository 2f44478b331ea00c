/*
 * Gives typed access to a single key in the DBSetting table. Getters read the stored string and
 * parse it, returning the default when the value is absent or does not parse; getBoolean instead
 * goes straight to DBSetting.getBooleanSetting. Setters write through DBSetting.saveSetting, which
 * is passed the primitive itself, except for doubles.
 */
package com.elvavo.database;

public class ElvavoSettingStore {

    private final String key;

    public ElvavoSettingStore(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getString() {
        return getStringOrDefault(null);
    }

    public String getStringOrDefault(String defaultValue) {
        String value = DBSetting.getSetting(key);

        if (value == null) {
            value = defaultValue;
        }

        return value;
    }

    public boolean getBoolean() {
        return getBooleanOrDefault(false);
    }

    public boolean getBooleanOrDefault(boolean defaultValue) {
        return DBSetting.getBooleanSetting(key, defaultValue);
    }

    public int getInt() {
        return getIntOrDefault(0);
    }

    public int getIntOrDefault(int defaultValue) {
        // The parameter doubles as the result, so stored "42" returns 42, while "12.0" or "abc"
        // fail to parse and return the default.
        String value = getString();

        if (value != null) {
            try {
                defaultValue = Integer.parseInt(value);
            } catch (Exception ignore) {
            }
        }

        return defaultValue;
    }

    public long getLong() {
        return getLongOrDefault(0L);
    }

    public long getLongOrDefault(long defaultValue) {
        String value = getString();

        if (value != null) {
            try {
                defaultValue = Long.parseLong(value);
            } catch (Exception ignore) {
            }
        }

        return defaultValue;
    }

    public double getDouble() {
        return getDoubleOrDefault(0.0D);
    }

    public double getDoubleOrDefault(double defaultValue) {
        String value = getString();

        if (value != null) {
            try {
                defaultValue = Double.parseDouble(value);
            } catch (Exception ignore) {
            }
        }

        return defaultValue;
    }

    public void setString(String value) {
        DBSetting.saveSetting(key, value);
    }

    public void setInt(int value) {
        DBSetting.saveSetting(key, value);
    }

    public void setLong(long value) {
        DBSetting.saveSetting(key, value);
    }

    public void setBoolean(boolean value) {
        DBSetting.saveSetting(key, value);
    }

    public void setDouble(double value) {
        // Stored as text, e.g. 1.5 becomes "1.5", which getDouble parses back.
        DBSetting.saveSetting(key, String.valueOf(value));
    }
}
