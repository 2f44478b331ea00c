package com.elvavo.elvavo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvavo.elvavo.main.ApplicationClass;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The app's key/value preferences. Everything lives in the "ElvavoConfig" file, which a logout
 * clears (SystemTools.clearAllLocalData). The Keep methods use "KeepConfig", which survives a
 * logout (database encryption flags). The methods ending in 2 read and write the same file as the
 * others; they are the forms without a default or with the setting-style signature.
 */
public class PrefStore {

    private static final String PREF_NAME = "ElvavoConfig";
    private static final String KEEP_PREF_NAME = "KeepConfig";

    private static final String ROOM_OPEN_TIME_PREFIX = "com.elvavo.room.open.time.";
    private static final String ZALNOMEX_DOMAIN_KEY = "com.elvavo.setting.debug.zalnomex.domain";
    private static final String ZALNOMEX_ENABLED_KEY = "com.elvavo.setting.debug.zalnomex.enabled";
    private static final String DEFAULT_ZALNOMEX_DOMAIN = "zalnomex.com";

    private static SharedPreferences prefs() {
        return ApplicationClass.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences keepPrefs() {
        return ApplicationClass.getInstance().getSharedPreferences(KEEP_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /* String */

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putString2(String key, String value) {
        putString(key, value);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static String getString2(String key) {
        return getString(key, null);
    }

    public static String getStringOrDefault(String key, String defValue) {
        return getString(key, defValue);
    }

    public static void putStringSet(String key, Set<String> values) {
        prefs().edit().putStringSet(key, values).apply();
    }

    public static Set<String> getStringSet(String key, Set<String> defValues) {
        return prefs().getStringSet(key, defValues);
    }

    /* int */

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static int getInt2(String key) {
        return getInt(key, 0);
    }

    public static int getIntOrDefault(String key, int defValue) {
        return getInt(key, defValue);
    }

    /* long */

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static long getLong2(String key) {
        return getLong(key, 0L);
    }

    public static long getLongOrDefault(String key, long defValue) {
        return getLong(key, defValue);
    }

    /* boolean */

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static boolean getBoolean2(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    /* values that survive a logout */

    public static void putKeepBoolean(String key, boolean value) {
        // commit(), so the flag is on disk before a database operation that depends on it.
        keepPrefs().edit().putBoolean(key, value).commit();
    }

    public static boolean getKeepBoolean(String key, boolean defValue) {
        return keepPrefs().getBoolean(key, defValue);
    }

    /* room and channel visits */

    public static void setRoomOpenTime(String roomId, long time) {
        putLong(ROOM_OPEN_TIME_PREFIX + roomId, time);
    }

    public static void setChannelLastVisitTime(String channelId, long time) {
        putLong(ROOM_OPEN_TIME_PREFIX + channelId, time);
    }

    /**
     * Last open time of every room and channel opened so far, by room or channel id.
     */
    public static Map<String, Long> getLastOpenTimes() {
        Map<String, Long> times = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (entry.getKey().startsWith(ROOM_OPEN_TIME_PREFIX) && entry.getValue() instanceof Long) {
                times.put(entry.getKey().substring(ROOM_OPEN_TIME_PREFIX.length()), (Long) entry.getValue());
            }
        }
        return times;
    }

    /* Zalnomex (GIF feeds) */

    public static String getZalnomexDomain() {
        return getString(ZALNOMEX_DOMAIN_KEY, DEFAULT_ZALNOMEX_DOMAIN);
    }

    public static boolean isZalnomexEnabled() {
        return getBoolean(ZALNOMEX_ENABLED_KEY, false);
    }

    public static boolean isGfyEnabled() {
        return isZalnomexEnabled();
    }
}
