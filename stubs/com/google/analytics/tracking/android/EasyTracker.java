// Stand-in for Google Analytics v3's EasyTracker (libGoogleAnalyticsServices.jar, never on any registry): a
// Tracker that sends an app-view hit per activity start.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {
    private static EasyTracker instance;
    private int activitiesActive;

    private EasyTracker(GoogleAnalytics analytics) {
        super(null, analytics);
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker(GoogleAnalytics.getInstance(context));
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        synchronized (this) {
            activitiesActive++;
        }
        set("&cd", activity.getClass().getCanonicalName());
        send(MapBuilder.createAppView().build());
    }

    public synchronized void activityStop(Activity activity) {
        if (activitiesActive > 0) {
            activitiesActive--;
        }
    }
}
