package com.m800.msme.impl;

import com.m800.msme.api.Log;
import com.m800.msme.api.M800Audio;
import com.m800.msme.api.M800AudioDelegate;
import com.m800.msme.api.M800AudioRoutes;

/**
 * M800Audio over the process's M800AndroidAudioDirectorImpl. The app's SoundManager uses these
 * members as: configure = communication mode for a call, setMuted = speakerphone, setSpeakerEnabled
 * = bluetooth SCO, start/stop = microphone mute on/off, isSpeakerEnabled = microphone muted.
 * Until the director is initialized (M800Factory.createClient) every change is refused.
 */
class M800AudioImpl implements M800Audio {
    private static final String TAG = "M800Audio";
    private final M800AndroidAudioDirectorImpl director;

    M800AudioImpl(M800AndroidAudioDirectorImpl director) {
        this.director = director;
    }

    @Override
    public void configure(boolean communicationMode, boolean force, String callId) {
        if (!director.isInitialized()) {
            Log.error(TAG, "configure: audio is not initialized");
            return;
        }
        director.setCommunicationMode(communicationMode, force, callId);
    }

    @Override
    public M800AudioRoutes getAudioRoute() {
        return director.getAudioRoute();
    }

    @Override
    public boolean isSpeakerEnabled() {
        return director.isMute();
    }

    @Override
    public void release() {
        if (director.isInitialized()) {
            director.releaseSoundPool();
        }
    }

    @Override
    public void setDelegate(M800AudioDelegate delegate) {
        M800AudioEventCenter.getInstance().addDelegate(delegate);
    }

    @Override
    public void setMuted(boolean speakerOn) {
        director.setSpeakerOn(speakerOn);
    }

    @Override
    public void setSpeakerEnabled(boolean bluetoothOn) {
        director.setBluetoothScoOn(bluetoothOn);
    }

    @Override
    public void start() {
        director.mute();
    }

    @Override
    public void stop() {
        director.unmute();
    }
}
