/*
 * Controls the call audio session: configuration, start and stop, release, mute, speaker
 * switching, route query, and a delegate for changes.
 */
package com.m800.msme.api;

public interface M800Audio {
    void configure(boolean flag, boolean otherFlag, String option);

    M800AudioRoutes getAudioRoute();

    boolean isSpeakerEnabled();

    void release();

    void setDelegate(M800AudioDelegate delegate);

    void setMuted(boolean muted);

    void setSpeakerEnabled(boolean enabled);

    void start();

    void stop();
}
