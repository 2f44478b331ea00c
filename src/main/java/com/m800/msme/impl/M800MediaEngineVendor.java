package com.m800.msme.impl;

/**
 * The media engine an integration is built on.
 */
public enum M800MediaEngineVendor {
    WebRTC
}
