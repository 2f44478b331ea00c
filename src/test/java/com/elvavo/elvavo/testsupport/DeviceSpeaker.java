package com.elvavo.elvavo.testsupport;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The device's speaker (host part): an audio track plays what it was written at its sample rate,
 * in real time, as a device's audio output does (Robolectric's track counts all that is written as
 * played at once). Register with {@code @Config(shadows = DeviceSpeaker.class)}.
 */
@Implements(AudioTrack.class)
public class DeviceSpeaker extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;
    private long playedFrames;
    private long playingSinceNanos = -1;

    @Override
    @Implementation
    protected void play() {
        super.play();
        playingSinceNanos = System.nanoTime();
    }

    @Implementation
    protected void native_pause() {
        playedFrames = played();
        playingSinceNanos = -1;
    }

    @Implementation
    protected void native_stop() {
        native_pause();
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        playedFrames = 0;
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        return (int) played();
    }

    private long played() {
        long frames = playedFrames;
        if (playingSinceNanos >= 0) {
            frames += (System.nanoTime() - playingSinceNanos) * track.getSampleRate() / 1_000_000_000L;
        }
        return Math.min(frames, super.getPlaybackHeadPosition());
    }
}
