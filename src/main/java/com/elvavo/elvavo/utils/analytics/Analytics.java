/*
 * Static wrapper around one shared FirebaseAnalytics instance that records screen views and sends
 * events under the category of an IAnalyticsEvent.
 */
package com.elvavo.elvavo.utils.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class Analytics {

    private static FirebaseAnalytics firebaseAnalytics;

    private Analytics() {
    }

    /**
     * Double-checked locking means that only the first call's context creates the instance, and
     * this must run before any logging because the field is set only here.
     */
    public static void initialize(Context context) {
        if (firebaseAnalytics == null) {
            synchronized (Analytics.class) {
                if (firebaseAnalytics == null) {
                    firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                }
            }
        }
    }

    public static void logScreen(Activity activity, String name, String className) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity is null! Can't log screen event...");
        }

        firebaseAnalytics.setCurrentScreen(activity, name, className);
    }

    /**
     * Sends a bundle holding one long keyed by the event's name, so name "x" with value 5 is sent
     * as {x: 5} under the category.
     */
    public static void logEventWithValue(IAnalyticsEvent event, long value) {
        Bundle bundle = new Bundle();
        bundle.putLong(event.getName(), value);
        sendEvent(event.getCategory(), bundle);
    }

    public static void logEvent(IAnalyticsEvent event) {
        sendEvent(event.getCategory(), event.getParams());
    }

    private static void sendEvent(String event, Bundle bundle) {
        firebaseAnalytics.logEvent(event, bundle);
    }
}
