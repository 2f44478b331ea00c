package com.m800.msme.api;

/**
 * Returned by M800Call.getDirection. Reordering the constants changes their ordinals.
 */
public enum M800Call$M800CallDirection {
    Incoming,
    Outgoing
}
