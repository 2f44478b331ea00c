// Stand-in for ExoPlayer's MediaSession extension (extension-mediasession is served only at 2.19.1, which is built on
// AndroidX media and clashes with the support library): connects a support-library MediaSessionCompat to an
// ExoPlayer 2.14 Player in the 2.8 form the app is written for. Session commands go to the playback controller,
// the queue navigator, the preparer and the custom action providers; player changes update the session's playback
// state.
package com.google.android.exoplayer2.ext.mediasession;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MediaSessionConnector {

    /** Receives the custom commands sent to the session. */
    public interface CommandReceiver {
        /** The commands this receiver handles, or null for none. */
        String[] getCommands();

        void onCommand(Player player, String command, Bundle extras, ResultReceiver cb);
    }

    /** Carries out the transport controls of the session on the player. */
    public interface PlaybackController extends CommandReceiver {
        long ACTIONS = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO
                | PlaybackStateCompat.ACTION_FAST_FORWARD | PlaybackStateCompat.ACTION_REWIND
                | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SET_REPEAT_MODE
                | PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE;

        long getSupportedPlaybackActions(Player player);

        void onPlay(Player player);

        void onPause(Player player);

        void onSeekTo(Player player, long position);

        void onFastForward(Player player);

        void onRewind(Player player);

        void onStop(Player player);

        void onSetShuffleMode(Player player, int shuffleMode);

        void onSetRepeatMode(Player player, int repeatMode);
    }

    /** Prepares media on request of the session (the app hands none). */
    public interface PlaybackPreparer extends CommandReceiver {
    }

    /** Moves through the queue of the session. */
    public interface QueueNavigator extends CommandReceiver {
        long ACTIONS = PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

        long getSupportedQueueNavigatorActions(Player player);

        void onTimelineChanged(Player player);

        void onCurrentWindowIndexChanged(Player player);

        long getActiveQueueItemId(Player player);

        void onSkipToPrevious(Player player);

        void onSkipToQueueItem(Player player, long id);

        void onSkipToNext(Player player);
    }

    /** Offers one custom action in the playback state and carries it out. */
    public interface CustomActionProvider {
        void onCustomAction(String action, Bundle extras);

        PlaybackStateCompat.CustomAction getCustomAction();
    }

    public final MediaSessionCompat mediaSession;

    private final PlaybackController playbackController;
    private final Player.EventListener playerListener = new PlayerListener();
    private final Map<String, CustomActionProvider> customActions = new LinkedHashMap<>();
    private Player player;
    private PlaybackPreparer playbackPreparer;
    private QueueNavigator queueNavigator;
    private CustomActionProvider[] customActionProviders = new CustomActionProvider[0];

    /**
     * The app keeps the session metadata itself (doMaintainMetadata false); this connector maintains the playback
     * state only.
     */
    public MediaSessionConnector(MediaSessionCompat mediaSession, PlaybackController playbackController,
                                 boolean doMaintainMetadata, String metadataExtrasPrefix) {
        // The doMaintainMetadata and metadataExtrasPrefix arguments are ignored in this stub, so
        // the session metadata is never set from the player. The library's connector keeps that
        // metadata up to date from the player when doMaintainMetadata is true.
        this.mediaSession = mediaSession;
        this.playbackController = playbackController != null ? playbackController : new DefaultPlaybackController();
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new SessionCallback());
    }

    /** Sets the player (null to detach), its preparer and the custom actions offered while it is set. */
    public void setPlayer(Player player, PlaybackPreparer playbackPreparer,
                          CustomActionProvider... customActionProviders) {
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        // In this stub the preparer is consulted only for custom commands in onCommand. The
        // library's connector also sends the session's prepare requests (prepare, and prepare from
        // a media id, a search or a URI) to the preparer and adds its actions to the supported
        // actions. Here those requests are not handled.
        this.playbackPreparer = playbackPreparer;
        this.customActionProviders = (player != null && customActionProviders != null)
                ? customActionProviders : new CustomActionProvider[0];
        if (player != null) {
            player.addListener(playerListener);
        }
        invalidateMediaSessionPlaybackState();
    }

    public void setQueueNavigator(QueueNavigator queueNavigator) {
        this.queueNavigator = queueNavigator;
    }

    /** Publishes the player's current state, the supported actions and the custom actions to the session. */
    public void invalidateMediaSessionPlaybackState() {
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        customActions.clear();
        if (player == null) {
            builder.setActions(0).setState(PlaybackStateCompat.STATE_NONE, 0, 0, SystemClock.elapsedRealtime());
            mediaSession.setPlaybackState(builder.build());
            return;
        }
        for (CustomActionProvider provider : customActionProviders) {
            PlaybackStateCompat.CustomAction customAction = provider.getCustomAction();
            if (customAction != null) {
                customActions.put(customAction.getAction(), provider);
                builder.addCustomAction(customAction);
            }
        }
        ExoPlaybackException error = player.getPlaybackState() == Player.STATE_IDLE ? player.getPlayerError() : null;
        int state = error != null ? PlaybackStateCompat.STATE_ERROR
                : sessionState(player.getPlaybackState(), player.getPlayWhenReady());
        if (error != null) {
            builder.setErrorMessage(error.getMessage());
        }
        long activeQueueItemId = queueNavigator != null
                ? queueNavigator.getActiveQueueItemId(player) : MediaSessionCompat.QueueItem.UNKNOWN_ID;
        Bundle extras = new Bundle();
        extras.putFloat("EXO_PITCH", player.getPlaybackParameters().pitch);
        builder.setActions(supportedActions())
                .setActiveQueueItemId(activeQueueItemId)
                .setBufferedPosition(player.getBufferedPosition())
                .setState(state, player.getCurrentPosition(), player.getPlaybackParameters().speed,
                        SystemClock.elapsedRealtime())
                .setExtras(extras);
        mediaSession.setPlaybackState(builder.build());
    }

    private long supportedActions() {
        long actions = playbackController.getSupportedPlaybackActions(player) & PlaybackController.ACTIONS;
        if (queueNavigator != null) {
            actions |= queueNavigator.getSupportedQueueNavigatorActions(player) & QueueNavigator.ACTIONS;
        }
        return actions;
    }

    private static int sessionState(int playbackState, boolean playWhenReady) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                return PlaybackStateCompat.STATE_BUFFERING;
            case Player.STATE_READY:
                return playWhenReady ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
            case Player.STATE_ENDED:
                return PlaybackStateCompat.STATE_STOPPED;
            default:
                return PlaybackStateCompat.STATE_NONE;
        }
    }

    private boolean canDispatch(long action) {
        return player != null && (supportedActions() & action) != 0;
    }

    private final class PlayerListener implements Player.EventListener {
        private int currentWindowIndex = C.INDEX_UNSET;

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            if (queueNavigator != null && player != null) {
                queueNavigator.onTimelineChanged(player);
            }
            invalidateMediaSessionPlaybackState();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            if (player != null && currentWindowIndex != player.getCurrentWindowIndex()) {
                currentWindowIndex = player.getCurrentWindowIndex();
                if (queueNavigator != null) {
                    queueNavigator.onCurrentWindowIndexChanged(player);
                }
            }
            invalidateMediaSessionPlaybackState();
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            invalidateMediaSessionPlaybackState();
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            mediaSession.setRepeatMode(repeatMode == Player.REPEAT_MODE_ONE ? PlaybackStateCompat.REPEAT_MODE_ONE
                    : repeatMode == Player.REPEAT_MODE_ALL ? PlaybackStateCompat.REPEAT_MODE_ALL
                    : PlaybackStateCompat.REPEAT_MODE_NONE);
            invalidateMediaSessionPlaybackState();
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            mediaSession.setShuffleMode(shuffleModeEnabled
                    ? PlaybackStateCompat.SHUFFLE_MODE_ALL : PlaybackStateCompat.SHUFFLE_MODE_NONE);
            invalidateMediaSessionPlaybackState();
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            invalidateMediaSessionPlaybackState();
        }
    }

    private final class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            if (canDispatch(PlaybackStateCompat.ACTION_PLAY)) playbackController.onPlay(player);
        }

        @Override
        public void onPause() {
            if (canDispatch(PlaybackStateCompat.ACTION_PAUSE)) playbackController.onPause(player);
        }

        @Override
        public void onSeekTo(long position) {
            if (canDispatch(PlaybackStateCompat.ACTION_SEEK_TO)) playbackController.onSeekTo(player, position);
        }

        @Override
        public void onFastForward() {
            if (canDispatch(PlaybackStateCompat.ACTION_FAST_FORWARD)) playbackController.onFastForward(player);
        }

        @Override
        public void onRewind() {
            if (canDispatch(PlaybackStateCompat.ACTION_REWIND)) playbackController.onRewind(player);
        }

        @Override
        public void onStop() {
            if (canDispatch(PlaybackStateCompat.ACTION_STOP)) playbackController.onStop(player);
        }

        @Override
        public void onSetShuffleMode(int shuffleMode) {
            if (canDispatch(PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE)) {
                playbackController.onSetShuffleMode(player, shuffleMode);
            }
        }

        @Override
        public void onSetRepeatMode(int repeatMode) {
            if (canDispatch(PlaybackStateCompat.ACTION_SET_REPEAT_MODE)) {
                playbackController.onSetRepeatMode(player, repeatMode);
            }
        }

        @Override
        public void onSkipToNext() {
            if (queueNavigator != null && canDispatch(PlaybackStateCompat.ACTION_SKIP_TO_NEXT)) {
                queueNavigator.onSkipToNext(player);
            }
        }

        @Override
        public void onSkipToPrevious() {
            if (queueNavigator != null && canDispatch(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)) {
                queueNavigator.onSkipToPrevious(player);
            }
        }

        @Override
        public void onSkipToQueueItem(long id) {
            if (queueNavigator != null && canDispatch(PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM)) {
                queueNavigator.onSkipToQueueItem(player, id);
            }
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            CustomActionProvider provider = customActions.get(action);
            if (provider != null && player != null) {
                provider.onCustomAction(action, extras);
                invalidateMediaSessionPlaybackState();
            }
        }

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            if (player == null) {
                return;
            }
            for (CommandReceiver receiver : new CommandReceiver[]{playbackController, queueNavigator, playbackPreparer}) {
                if (receiver != null && receiver.getCommands() != null) {
                    for (String handled : receiver.getCommands()) {
                        if (handled.equals(command)) {
                            receiver.onCommand(player, command, extras, cb);
                            return;
                        }
                    }
                }
            }
        }
    }
}
