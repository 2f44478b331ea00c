package com.m800.msme.api;

/**
 * Returned by M800Call.getType. Reordering the constants changes their ordinals.
 */
public enum M800Call$M800CallType {
    Onnet,
    Offnet
}
