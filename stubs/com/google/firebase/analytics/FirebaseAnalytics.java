// Stand-in for FirebaseAnalytics (firebase-analytics is served only AndroidX-based, which clashes with the support
// library): analytics are a service not rebuilt here, so screens and events go to the device log.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FA";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i(TAG, "screen " + screenName + " (" + (screenClassOverride != null ? screenClassOverride
                : activity.getClass().getSimpleName()) + ")");
    }

    /** Event names are 1 to 40 characters, as Firebase requires; others are dropped. */
    public void logEvent(String name, Bundle params) {
        if (name == null || name.isEmpty() || name.length() > 40) {
            Log.w(TAG, "event dropped, invalid name: " + name);
            return;
        }
        Log.i(TAG, "event " + name + " " + (params == null ? "{}" : params.toString()));
    }
}
