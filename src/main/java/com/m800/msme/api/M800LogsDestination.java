package com.m800.msme.api;

/**
 * Where the media engine writes its own logs.
 */
public enum M800LogsDestination {
    LOGS_DISABLE,
    LOGS_STDOUT,
    LOGS_STDOUT_AND_FILE
}
