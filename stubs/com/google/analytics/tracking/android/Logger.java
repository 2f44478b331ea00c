// Stand-in for Google Analytics v3's Logger (com.google.analytics.tracking.android, libGoogleAnalyticsServices.jar,
// never on any registry).
package com.google.analytics.tracking.android;

public interface Logger {
    enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

    void info(String message);

    void setLogLevel(LogLevel level);
}
