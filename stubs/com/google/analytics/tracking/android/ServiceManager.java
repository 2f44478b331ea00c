// Stand-in for Google Analytics v3's ServiceManager (libGoogleAnalyticsServices.jar, never on any registry).
package com.google.analytics.tracking.android;

public abstract class ServiceManager {
    public abstract void dispatchLocalHits();
}
