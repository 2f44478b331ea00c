/*
 * Receiver for CommonLog output: plain messages, errors, and errors carrying a throwable.
 */
package com.m800.phoneverification.impl;

public abstract interface LogListener {
    public abstract int onLog(String tag, String msg);
    public abstract int onLogWithThrowable(String tag, String s, Throwable thrown);
    public abstract int onError(String tag, String msg);
}
