// Stand-in for Google Analytics v3's Logger (com.google.analytics.tracking.android, libGoogleAnalyticsServices.jar,
// never on any registry).
package com.google.analytics.tracking.android;

public interface Logger {
    enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

    void verbose(String message);

    void info(String message);

    void warn(String message);

    void error(String message);

    void error(Exception exception);

    void setLogLevel(LogLevel level);

    LogLevel getLogLevel();
}
