package com.m800.msme.api;

/**
 * Returned by M800Client.getState2. Reordering the constants changes their ordinals.
 */
public enum M800Client$M800ClientState {
    Stopped,
    Initializing,
    Configurating,
    Initialized,
    Ready,
    Registered
}
