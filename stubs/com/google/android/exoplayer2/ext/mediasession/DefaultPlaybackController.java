// Stand-in for ExoPlayer's MediaSession extension (extension-mediasession is served only at 2.19.1, which is built on
// AndroidX media and clashes with the support library): carries out the session's transport controls on the player.
package com.google.android.exoplayer2.ext.mediasession;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

/**
 * Carries out the session's transport controls on the player: play and pause only toggle
 * playWhenReady, fast-forward and rewind step from the current position through onSeekTo, and
 * seeking, fast-forward and rewind are offered only while the current window is seekable and, for
 * the two steps, their increment is above zero.
 */
public class DefaultPlaybackController implements MediaSessionConnector.PlaybackController {
    public static final long DEFAULT_FAST_FORWARD_MS = 15000;
    public static final long DEFAULT_REWIND_MS = 5000;

    private static final long BASE_ACTIONS = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY
            | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE | PlaybackStateCompat.ACTION_SET_REPEAT_MODE;

    protected final long rewindIncrementMs;
    protected final long fastForwardIncrementMs;

    public DefaultPlaybackController() {
        this(DEFAULT_REWIND_MS, DEFAULT_FAST_FORWARD_MS);
    }

    public DefaultPlaybackController(long rewindIncrementMs, long fastForwardIncrementMs) {
        this.rewindIncrementMs = rewindIncrementMs;
        this.fastForwardIncrementMs = fastForwardIncrementMs;
    }

    @Override
    public long getSupportedPlaybackActions(Player player) {
        if (player == null || player.getCurrentTimeline().isEmpty()) {
            return 0;
        }
        if (!player.isCurrentWindowSeekable()) {
            return BASE_ACTIONS;
        }
        long actions = BASE_ACTIONS | PlaybackStateCompat.ACTION_SEEK_TO;
        if (fastForwardIncrementMs > 0) {
            actions |= PlaybackStateCompat.ACTION_FAST_FORWARD;
        }
        if (rewindIncrementMs > 0) {
            actions |= PlaybackStateCompat.ACTION_REWIND;
        }
        return actions;
    }

    @Override
    public void onPlay(Player player) {
        player.setPlayWhenReady(true);
    }

    @Override
    public void onPause(Player player) {
        player.setPlayWhenReady(false);
    }

    /** Seeks within the current window, to no less than 0 and no more than its duration when known. */
    @Override
    public void onSeekTo(Player player, long position) {
        long duration = player.getDuration();
        if (duration != C.TIME_UNSET) {
            position = Math.min(position, duration);
        }
        player.seekTo(player.getCurrentWindowIndex(), Math.max(position, 0));
    }

    @Override
    public void onFastForward(Player player) {
        if (fastForwardIncrementMs > 0) {
            onSeekTo(player, player.getCurrentPosition() + fastForwardIncrementMs);
        }
    }

    @Override
    public void onRewind(Player player) {
        if (rewindIncrementMs > 0) {
            onSeekTo(player, player.getCurrentPosition() - rewindIncrementMs);
        }
    }

    @Override
    public void onStop(Player player) {
        player.stop();
    }

    @Override
    public void onSetShuffleMode(Player player, int shuffleMode) {
        player.setShuffleModeEnabled(shuffleMode == PlaybackStateCompat.SHUFFLE_MODE_ALL
                || shuffleMode == PlaybackStateCompat.SHUFFLE_MODE_GROUP);
    }

    @Override
    public void onSetRepeatMode(Player player, int repeatMode) {
        player.setRepeatMode(repeatMode == PlaybackStateCompat.REPEAT_MODE_ONE ? Player.REPEAT_MODE_ONE
                : repeatMode == PlaybackStateCompat.REPEAT_MODE_ALL || repeatMode == PlaybackStateCompat.REPEAT_MODE_GROUP
                ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
    }

    @Override
    public String[] getCommands() {
        return null;
    }

    @Override
    public void onCommand(Player player, String command, Bundle extras, ResultReceiver cb) {
    }
}
