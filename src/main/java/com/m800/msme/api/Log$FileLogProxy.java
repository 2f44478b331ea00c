package com.m800.msme.api;

/**
 * Log ignores these int results. The Throwable overloads may receive a null message.
 */
public interface Log$FileLogProxy {
    int logError(String tag, String msg);

    int logError(String tag, String msg, Throwable tr);

    int logFine(String tag, String msg);

    int logFine(String tag, String msg, Throwable tr);

    int logWarning(String tag, String msg);

    int logWarning(String tag, String msg, Throwable tr);
}
