package com.m800.msme.impl;

import com.m800.msme.jni.MSMEClientFeature;

/**
 * The app's side of the engine's feature queries, one per process, attached to every client.
 */
public class M800ClientFeature extends MSMEClientFeature {
    private static final M800ClientFeature instance = new M800ClientFeature();

    public static M800ClientFeature getInstance() {
        return instance;
    }

    private M800ClientFeature() {
    }
}
