package com.m800.msme.api;

/**
 * Ordinals 0 and 1 do not equal PURPOSE_NORMAL and PURPOSE_PROCESS_PUSH, which are 1 and 2.
 */
public enum M800ClientConfiguration$M800ClientPurpose {
    Normal,
    ProcessPush
}
