// Stand-in for StringMap, the string-to-string map the native MSME media engine (libmsmeVie) passes over JNI.
package com.m800.msme.jni;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StringMap {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public void set(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public boolean has_key(String key) {
        return values.containsKey(key);
    }

    public List<String> keys() {
        return new ArrayList<String>(values.keySet());
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
