package com.m800.msme.impl;

import android.os.Bundle;

import com.m800.msme.jni.StringMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversions between the engine's StringMap and Java/Android collections.
 */
public class M800Utils {
    private M800Utils() {
    }

    /**
     * A null map gives an empty one.
     */
    public static Map<String, String> toMap(StringMap stringMap) {
        Map<String, String> map = new HashMap<String, String>();
        if (stringMap != null) {
            for (String key : stringMap.keys()) {
                map.put(key, stringMap.get(key));
            }
        }
        return map;
    }

    /**
     * Copies every bundle value as text; null values are left out.
     */
    public static StringMap toStringMap(Bundle bundle) {
        StringMap stringMap = new StringMap();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    stringMap.set(key, String.valueOf(value));
                }
            }
        }
        return stringMap;
    }

    public static List<String> toList(String[] values) {
        return values == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(values));
    }
}
