// Stand-in for Google Analytics v3's GAServiceManager (libGoogleAnalyticsServices.jar, never on any registry):
// hits are not queued here (the stand-in Tracker logs each at once), so dispatching has nothing left to send.
package com.google.analytics.tracking.android;

public class GAServiceManager extends ServiceManager {
    private static final GAServiceManager instance = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return instance;
    }

    @Override
    public void dispatchLocalHits() {
    }
}
