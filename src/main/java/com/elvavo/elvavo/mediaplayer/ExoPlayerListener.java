package com.elvavo.elvavo.mediaplayer;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Implements every player event callback with an empty body, so subclasses override only what they
 * need. Unhandled callbacks, including the one receiving an ExoPlaybackException, are silently
 * ignored.
 */
public abstract class ExoPlayerListener implements Player.EventListener {

    @Override
    public void X_() {
        // empty
    }

    @Override
    public void a(PlaybackParameters playbackParameters) {
        // empty
    }

    @Override
    public void a(ExoPlaybackException error) {
        // empty
    }

    @Override
    public void a(Timeline timeline, Object manifest, int reason) {
        // empty
    }

    @Override
    public void a(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // empty
    }

    @Override
    public void b(int playbackState) {
        // empty
    }

    @Override
    public void a(boolean isLoading) {
        // empty
    }

    @Override
    public void b(boolean shuffleModeEnabled) {
        // empty
    }

    @Override
    public void a_(int repeatMode) {
        // empty
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // empty
    }
}
