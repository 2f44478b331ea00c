/*
 * No-op base for ExoPlayer's Player.EventListener. Each listed callback is empty, so subclasses
 * override only the player events they care about.
 */
package com.elvavo.elvavo.mediaplayer;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public abstract class ExoPlayerListener implements Player.EventListener {

    @Override
    public void onSeekProcessed() {
        // empty
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // empty
    }

    /**
     * Playback errors are dropped here unless a subclass overrides this.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // empty
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // empty
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // empty
    }

    @Override
    public void onPositionDiscontinuity(int playbackState) {
        // empty
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // empty
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        // empty
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // empty
    }

    /**
     * Play-when-ready and playback state changes are ignored unless a subclass overrides this.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // empty
    }
}
