// Stand-in for Google Analytics v3's Tracker (libGoogleAnalyticsServices.jar, never on any registry): merges its
// set() parameters into each hit; dry run drops hits, otherwise they go to the GA logger (no network).
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();
    private final GoogleAnalytics analytics;

    Tracker(String trackingId, GoogleAnalytics analytics) {
        this.analytics = analytics;
        if (trackingId != null) {
            params.put("&tid", trackingId);
        }
    }

    public synchronized void set(String key, String value) {
        params.put(key, value);
    }

    public synchronized String get(String key) {
        return params.get(key);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> merged;
        synchronized (this) {
            merged = new HashMap<>(params);
        }
        if (hit != null) {
            merged.putAll(hit);
        }
        if (analytics == null || analytics.isDryRunEnabled()) {
            return;
        }
        Logger logger = analytics.getLogger();
        if (logger != null) {
            logger.info("hit " + merged);
        }
    }
}
