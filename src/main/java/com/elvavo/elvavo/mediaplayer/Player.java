/*
 * Binds a SimpleExoPlayer to a media session through MediaSessionConnectorWrapper and a
 * ShuffleSingleItemQueueNavigator. The navigator calls back into prepare to load an item's URI,
 * and after navigation it triggers a metadata refresh. setQueue, updateQueue2 and removeQueueItem2
 * change the session queue and the navigator's queue together. All start, pause and stop requests
 * go through MediaPlaybackController, which also owns the audio focus helper that calls back
 * through playbackCallback. Subclasses supply the data source and extractor factories used for
 * each item, and release detaches everything and nulls the player.
 */
package com.elvavo.elvavo.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.elvavo.Log;
import com.elvavo.elvavo.mediaplayer.utils.AudioFocusHelper;

import java.io.IOException;
import java.util.List;

abstract class Player {

    /**
     * A field initializer, so it runs before the constructor body sets playbackController and
     * exoPlayer; the callbacks read those fields only when they are invoked.
     */
    protected final AudioFocusHelper.PlaybackCallback playbackCallback = new AudioFocusHelper.PlaybackCallback() {
        @Override
        public void play() {
            playbackController.resumePlayback(exoPlayer);
        }

        @Override
        public void pause() {
            playbackController.pausePlayback(exoPlayer);
        }

        @Override
        public boolean isPlaying() {
            // The null check covers calls made after release has nulled exoPlayer.
            return exoPlayer != null && exoPlayer.getPlayWhenReady();
        }

        @Override
        public void setVolume(float gain) {
            exoPlayer.setVolume(gain);
        }

        @Override
        public void switchToEarpiece() {
            Log.debug("switchToEarpiece");
            // Routes using the stream type that matches the current usage, before the attributes
            // below change it.
            playbackController.routeAudioStream(exoPlayer, Util.getStreamTypeForAudioUsage(exoPlayer.getAudioAttributes().usage));
            // voice call stream
            exoPlayer.setAudioAttributes(createAudioAttributes(0), false);
        }

        @Override
        public void switchToSpeakerphone() {
            Log.debug("switchToSpeakerphone");
            // Pauses before switching, so moving back to the speaker never resumes sound on its
            // own.
            playbackController.pausePlayback(exoPlayer);
            // music stream
            exoPlayer.setAudioAttributes(createAudioAttributes(3), false);
        }
    };

    final MediaSessionConnectorWrapper connectorWrapper;

    final Context context;
    final ShuffleSingleItemQueueNavigator queueNavigator;
    SimpleExoPlayer exoPlayer;
    private final MediaSessionCompat mediaSession;
    final MediaPlaybackController playbackController;

    Player(final Context context, final MediaSessionCompat mediaSession) {
        this.context = context;
        this.mediaSession = mediaSession;

        final RenderersFactory renderersFactory = new DefaultRenderersFactory(this.context);
        final TrackSelector trackSelector = new DefaultTrackSelector();

        // Buffers 30 to 100 seconds of media; playback starts once 5 seconds are buffered, or 10
        // seconds after a rebuffer.
        final LoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(
                30000, 100000,
                5000,
                10000).createDefaultLoadControl();

        exoPlayer = new SimpleExoPlayer.Builder(this.context, renderersFactory)
                .setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        // The session metadata is built on the service executor (MediaSessionConnectorWrapper), as
        // the 2.8 player this code is written for allowed; 2.14 throws there unless told not to.
        exoPlayer.setThrowsWhenUsingWrongThread(false);

        // Created before the connector wrapper, which takes it as the session's playback
        // controller.
        playbackController = createPlaybackController(context);

        connectorWrapper = new MediaSessionConnectorWrapper(this.mediaSession, playbackController);
        this.mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);

        queueNavigator = new ShuffleSingleItemQueueNavigator(new ShuffleSingleItemQueueNavigator.QueueNavigatorCallback() {

            @Override
            public void onPlayItem(Uri uri, final boolean playWhenReady) {
                prepare(uri, playWhenReady);
            }

            @Override
            public void onRepeatModeSet(int repeatMode) {
                // Navigator mode 1 maps to repeat one, 2 to repeat all, and any other value to
                // none.
                int sessionRepeatMode = PlaybackStateCompat.REPEAT_MODE_NONE;
                switch (repeatMode) {
                    case 1:
                        sessionRepeatMode = PlaybackStateCompat.REPEAT_MODE_ONE;
                        break;
                    case 2:
                        sessionRepeatMode = PlaybackStateCompat.REPEAT_MODE_ALL;
                        break;
                    default:
                        //do nothing
                }
                mediaSession.setRepeatMode(sessionRepeatMode);
            }

            @Override
            public void onNavigationRequested() {
                // Republishes session metadata for the item the navigator moved to.
                connectorWrapper.updateMediaMetadata(exoPlayer, queueNavigator);
            }

            @Override
            public void onQueueEnded() {
                Log.debug("onQueueFinished() released resources");
                playbackController.stopPlayback(exoPlayer);
            }

        });

        exoPlayer.addListener(queueNavigator);

        connectorWrapper.setQueueNavigator(queueNavigator);
        connectorWrapper.setPlayer(
                exoPlayer,
                null,
                new CustomRepeatModeActionProvider(context, queueNavigator)
        );

        // Apply initial metadata
        connectorWrapper.updateMediaMetadata(exoPlayer, queueNavigator);
    }

    /**
     * The argument is a stream type, which is converted to an audio usage and a content type.
     */
    private AudioAttributes createAudioAttributes(final int contentType) {
        final int usage = Util.getAudioUsageForStreamType(contentType);
        final int audioType = Util.getAudioContentTypeForStreamType(contentType);

        return new AudioAttributes.Builder().setUsage(usage).setContentType(audioType).build();
    }

    /**
     * Updates a queue that has changed or initialized. A provided index
     * parameter is used to determine which queue item should be played.
     * Also, reload Player.
     *
     * @param index item to apply into {@link SimpleExoPlayer} by default (if present) when queue update or init was called.
     */
    public void setQueue(final int index, final List<MediaSessionCompat.QueueItem> itemsList, final
    String source) {
        // An index at or past the end is rejected before anything stops; for example, with 3 items
        // index 3 is logged and ignored. An empty list is accepted with any index.
        if ((index >= itemsList.size()) && !itemsList.isEmpty()) {
            Log.error("Wrong queue item index");
            return;
        }

        // Stops current playback before the session and navigator get the new queue.
        playbackController.stopPlayback(exoPlayer);

        mediaSession.setQueue(itemsList);

        queueNavigator.resetQueue(index, itemsList);

        mediaSession.setQueueTitle(source);

        // Index -1 loads the queue without starting an item.
        if (index != -1 && !itemsList.isEmpty()) {
            prepare(queueNavigator.getCurrentItem().getDescription().getMediaUri(), true);
        }
    }

    private void prepare(final Uri uri, final boolean playWhenReady) {

        final ProgressiveMediaSource mediaSource =
                new ProgressiveMediaSource.Factory(createDataSourceFactory())
                        .setExtractorsFactory(createExtractorsFactory())
                        .createMediaSource(uri);

        // new Handler() binds to the looper of the calling thread, so load events are delivered
        // there. A load error is passed to the navigator as a source error and play-when-ready is
        // cleared.
        mediaSource.addEventListener(new Handler(), new BasePlayerMediaSourceEventListener() {
            @Override
            public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                          LoadEventInfo loadEventInfo,
                          MediaLoadData mediaLoadData,
                          IOException error, boolean wasCanceled) {
                Log.error(error.getMessage());
                queueNavigator.onPlayerError(ExoPlaybackException.createForSource(error));
                exoPlayer.setPlayWhenReady(false);
            }
        });

        // Each item starts from position 0 with fresh player state.
        exoPlayer.prepare(mediaSource, /* resetPosition= */ true, /* resetState= */ true);
        if (playWhenReady) {
            // Resumes through the playback controller rather than calling exoPlayer directly.
            playbackController.resumePlayback(exoPlayer);
        }
    }

    abstract public DataSource.Factory createDataSourceFactory();

    abstract public ExtractorsFactory createExtractorsFactory();

    /**
     * Replaces the session queue and the navigator's queue with currentIndex as the navigator's
     * current item; playback is not restarted.
     */
    public void updateQueue2(List<MediaSessionCompat.QueueItem> queue, int currentIndex) {
        Log.debug("updateQueue() ");

        mediaSession.setQueue(queue);

        queueNavigator.updateQueue(currentIndex, queue);
    }

    public void removeQueueItem2(final List<MediaSessionCompat.QueueItem> queue, final int removedIndex) {
        Log.debug("removeQueueItem() ");

        // Shifts the current index to follow its item. With current 3, removing 1 gives 2.
        // Removing 3 itself also gives 2 and marks the current item as removed, while removing 5
        // leaves 3. A current index of 0 stays 0, and -1 becomes 0.
        int currentIndex = queueNavigator.getCurrentIndex();
        boolean isCurrentItem = removedIndex == currentIndex;
        if (currentIndex == -1) {
            currentIndex = 0;
        } else {
            if (removedIndex <= currentIndex && currentIndex > 0) {
                currentIndex--;
            }
        }

        mediaSession.setQueue(queue);

        queueNavigator.updateQueue(currentIndex, queue);

        // The new current item is loaded and started only when the playing item itself was removed
        // and items remain.
        if (isCurrentItem && !queue.isEmpty()) {
            prepare(queueNavigator.getCurrentItem().getDescription().getMediaUri(), true);
        }
    }

    /**
     * Releases the controller first, then detaches the navigator and player from the connector,
     * then stops and releases ExoPlayer. Setting exoPlayer to null makes
     * playbackCallback.isPlaying return false from then on.
     */
    public void release() {
        playbackController.release();
        connectorWrapper.setQueueNavigator(null);
        connectorWrapper.setPlayer(null, null, new MediaSessionConnector.CustomActionProvider[0]);
        exoPlayer.stop();
        exoPlayer.release();
        exoPlayer = null;
    }

    protected MediaPlaybackController createPlaybackController(final Context context) {
        return new MediaPlaybackController(
                context,
                new AudioFocusHelper(context, playbackCallback),
                playerCommand ->
                {
                    // Each shuffle command is applied to the navigator and mirrored on the
                    // session, so the two stay in step.
                    queueNavigator.setShuffleMode(playerCommand);
                    mediaSession.setShuffleMode(playerCommand);
                }
        );
    }

    interface PlayerQueueCommandsInterceptor {

        void onCommand(int command);
    }
}
