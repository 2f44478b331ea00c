// Stand-in for Google Analytics v3's default logger (libGoogleAnalyticsServices.jar, never on any registry): writes
// to the device log at or above its level.
package com.google.analytics.tracking.android;

import android.util.Log;

class DefaultLogger implements Logger {
    private static final String TAG = "GAV3";
    private LogLevel level = LogLevel.WARNING;

    @Override
    public void info(String message) {
        if (level.ordinal() <= LogLevel.INFO.ordinal()) Log.i(TAG, message);
    }

    @Override
    public void setLogLevel(LogLevel level) {
        this.level = level;
    }
}
