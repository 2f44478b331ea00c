package com.m800.msme.api;

/**
 * Returned by M800Call.getState. Reordering the constants changes their ordinals.
 */
public enum M800Call$M800CallState {
    Idle,
    Outgoing,
    Incoming,
    Ringing,
    Answering,
    Talking,
    LocalHeld,
    RemoteHeld,
    Terminated,
    Reconnecting
}
