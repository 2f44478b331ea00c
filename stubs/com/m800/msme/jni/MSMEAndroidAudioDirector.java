// Stand-in for the audio director base of the native MSME media engine (libmsmeVie), which cannot be loaded here.
package com.m800.msme.jni;

/**
 * The app's audio side that the engine drives during a call: microphone mute, audio focus and the
 * ringback and connected tones.
 */
public abstract class MSMEAndroidAudioDirector {
    public abstract void mute();

    public abstract void unmute();

    public abstract boolean isMute();

    public abstract void setActive(boolean active);

    public abstract void playRingback();

    public abstract void playDisconnect();

    public abstract void stop();

    public abstract boolean isPlaying();
}
