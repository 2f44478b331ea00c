// Stand-in for Google Analytics v3's MapBuilder (libGoogleAnalyticsServices.jar, never on any registry): builds
// the parameter map of one hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects one hit's parameters under &-keys; each factory presets the hit type in &t, and build
 * returns a copy that set calls leave unchanged.
 */
public class MapBuilder {
    private final Map<String, String> map = new HashMap<>();

    public MapBuilder set(String key, String value) {
        if (key != null) {
            map.put(key, value);
        }
        return this;
    }

    public String get(String key) {
        return map.get(key);
    }

    public Map<String, String> build() {
        return new HashMap<>(map);
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label)
                .set("&ev", value == null ? null : Long.toString(value));
    }

    public static MapBuilder createTiming(String category, Long intervalInMilliseconds, String name, String label) {
        return new MapBuilder().set("&t", "timing").set("&utc", category)
                .set("&utt", intervalInMilliseconds == null ? null : Long.toString(intervalInMilliseconds))
                .set("&utv", name).set("&utl", label);
    }

    public static MapBuilder createException(String description, Boolean fatal) {
        return new MapBuilder().set("&t", "exception").set("&exd", description)
                .set("&exf", fatal == null ? null : (fatal ? "1" : "0"));
    }
}
