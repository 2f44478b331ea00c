/*
 * Client side of a media session. It connects a MediaBrowserCompat to MediaPlaybackService, builds
 * a MediaControllerCompat from the session token, and sends user commands through the controller's
 * transport controls. Creating a player, updating the playlist, stopping and filtering go through
 * static MediaPlaybackService calls instead. PlayerCallback copies session updates into this
 * object's fields (playback state, metadata, current and previous media ids, playlist ids, player
 * type, filter type) and passes them on to the registered Callback listeners. Until onConnected
 * builds the controller, most controller-backed methods fall back to defaults. While playerType is
 * -1, metadata, state and queue changes are not passed on.
 */
package com.elvavo.elvavo.mediaplayer;

import android.content.ComponentName;
import android.content.Context;
import android.media.MediaMetadata;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.elvavo.mediaplayer.params.PlayerParameters;
import com.elvavo.elvavo.utils.StringUtil;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MediaPlayer implements IMediaPlayer {

    MediaSessionCompat.Token sessionToken;
    MediaControllerCompat mediaController;
    MediaBrowserCompat mediaBrowser;

    final Context context;
    final PlayerCallback playerCallback;
    final MediaPlayerClientConnectionCallback clientCallback;
    final Set<Callback> callbacks;
    /**
     * Media ids of the playlist in queue order, read from session extras. indexOf on this list
     * gives the queue position used by skipToQueueItem. It is null until extras arrive and again
     * after disconnect.
     */
    List<String> playlistItemIds;
    /**
     * Last PlaybackStateCompat state code seen. It is 0 before any update, which is neither
     * playing nor paused, so isStopped() is true at first.
     */
    int playbackState;
    MediaMetadataCompat metadata;
    long duration;
    Uri mediaUri;
    String title, subtitle;
    /**
     * -1 means no player type is known, and metadata, playback state and queue callbacks are
     * suppressed while it holds that value.
     */
    int playerType = -1;
    int queueFilterType = 0;

    /**
     * Id of the latest metadata. previousMediaId holds the id it replaced and moves only when the
     * id actually changes.
     */
    String currentMediaId;
    String previousMediaId;

    public MediaPlayer(Context context, final MediaPlayerClientConnectionCallback clientCallback) {
        this.context = context;
        this.clientCallback = clientCallback;
        this.callbacks = new LinkedHashSet<>();
        this.playerCallback = new PlayerCallback(this);
        // The browser binds to MediaPlaybackService in this app. The connection callbacks are
        // created once here and reused on every reconnect.
        this.mediaBrowser = new MediaBrowserCompat(this.context,
                new ComponentName(this.context, MediaPlaybackService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        Log.debug("onConnected()");
                        // The token exists only after connection. The controller is built from it
                        // and gets the callback before the current state is replayed below.
                        sessionToken = mediaBrowser.getSessionToken();
                        try {
                            mediaController = new MediaControllerCompat(context, sessionToken);
                            mediaController.registerCallback(playerCallback);
                            // Reset so that replaying the current extras decides the type. If the
                            // extras are null or lack the key, it stays -1.
                            playerType = -1;
                            // Replaying extras, metadata and state through the same callback fills
                            // the fields as if the session had just sent them. Extras go first so
                            // that playerType and playlistItemIds are set before metadata and
                            // state decide whether listeners are notified.
                            playerCallback.onExtrasChanged(mediaController.getExtras());
                            if (mediaController.getMetadata() != null) {
                                playerCallback.onMetadataChanged(mediaController.getMetadata());
                            }
                            PlaybackStateCompat state = mediaController.getPlaybackState();
                            if (null != state) {
                                playerCallback.onPlaybackStateChanged(state);
                            }
                            // The client is told only after the fields are filled, so its
                            // getPlayerType() sees the session's value.
                            clientCallback.onConnected();
                        } catch (RemoteException e) {
                            Log.error(e.getMessage());
                            // On RemoteException the browser is dropped and the client never gets
                            // onConnected.
                            mediaBrowser.disconnect();
                        }
                    }

                    @Override
                    public void onConnectionSuspended() {
                        Log.error("onConnectionSuspended()");
                        clientCallback.onDisconnected();
                    }

                    @Override
                    public void onConnectionFailed() {
                        Log.error("onConnectionFailed()");
                        clientCallback.onConnectionFailed();
                    }
                },
                null);
    }

    public void connect() {
        try {
            // MediaBrowserCompat.connect throws IllegalStateException when the browser is not
            // disconnected. One disconnect and retry follows, and a second failure propagates to
            // the caller.
            mediaBrowser.connect();
        } catch (IllegalStateException e) {
            Log.error("Error on MediaBrowser connection state. Try to reconnect...", e);
            mediaBrowser.disconnect();
            mediaBrowser.connect();
        }
    }

    public void disconnect() {
        // Listeners are dropped first and the cached session data is reset so that a later connect
        // starts fresh. playbackState, metadata, title, subtitle, duration and mediaUri keep their
        // last values.
        callbacks.clear();
        if (mediaController != null) {
            mediaController.unregisterCallback(playerCallback);
        }
        playlistItemIds = null;
        playerType = -1;
        queueFilterType = 0;
        currentMediaId = null;
        previousMediaId = null;
        mediaBrowser.disconnect();
        clientCallback.onDisconnected();
    }

    public <T extends PlayerParameters> void play(int liveStreamType, T parameters) {
        // Creating, updating, stopping and filtering are sent to the service through its static
        // helpers with the application context, so they do not need the controller.
        MediaPlaybackService.startCreatePlayer(context.getApplicationContext(), liveStreamType, parameters);
    }

    public void updatePlaylist(int liveStreamType, PlayerParameters parameters) {
        MediaPlaybackService.sendUpdatePlaylist(context.getApplicationContext(), liveStreamType, parameters);
    }

    public void stop() {
        MediaPlaybackService.stopMediaPlayer(this.context.getApplicationContext());
    }

    private void skipToQueueItem(String mediaId) {
        // Maps a media id to its queue position. For example, ids [a, b, c] and mediaId c skip to
        // queue index 2. An unknown id or a null list only logs.
        int index = indexOfQueueItem(mediaId);
        if (index != -1) {
            mediaController.getTransportControls().skipToQueueItem((long) index);
        } else {
            Log.error("something went wrong, can't define queue item index");
        }
    }

    private int indexOfQueueItem(String mediaId) {
        return playlistItemIds != null ? playlistItemIds.indexOf(mediaId) : -1;
    }

    private Bundle getSessionExtras() {
        return mediaController != null ? mediaController.getExtras() : null;
    }

    @Override
    public int getPlayerType() {
        // Session extras win when present and refresh the cached field. Otherwise the last cached
        // value is returned, which is -1 before any extras.
        Bundle extras = getSessionExtras();
        if (null != extras) {
            playerType = extras.getInt("com.elvavo.elvavo.mediaplayer.sessionExtrasPlayerType", -1);
            return playerType;
        }
        return playerType;
    }

    @Override
    public boolean isPlaying() {
        // Buffering counts as playing.
        return PlaybackStateCompat.STATE_PLAYING == playbackState
                || PlaybackStateCompat.STATE_BUFFERING == playbackState;
    }

    public boolean isStopped() {
        // Every state other than playing, buffering or paused counts as stopped, including none,
        // stopped and error.
        return !isPaused() && !isPlaying();
    }

    @Override
    public boolean isCurrentMedia(String mediaId) {
        // True only when the id is the current one and playback is active, so a paused current
        // item gives false.
        return isPlaying() && mediaId != null && mediaId.equals(currentMediaId);
    }

    @Override
    public boolean isPaused() {
        return PlaybackStateCompat.STATE_PAUSED == playbackState;
    }

    @Override
    public void togglePlayback() {
        // The order matters. An actively playing current item pauses, and a stopped player
        // restarts the current id through its queue index. The else branch covers a paused player
        // and one that is playing with no current id, and it calls play().
        if (isCurrentMedia(currentMediaId)) {
            pause();
        } else if (isStopped()) {
            if (currentMediaId != null) {
                skipToQueueItem(currentMediaId);
            } else {
                Log.error("something went wrong probably can't identify what source to play to prepare after stop");
            }
        } else {
            resume();
        }
    }

    @Override
    public void skipToMediaId(String mediaId) {
        if (mediaController != null) {
            skipToQueueItem(mediaId);
        }
    }

    @Override
    public void seekTo(long pos) {
        if (mediaController != null) {
            mediaController.getTransportControls().seekTo(pos);
        }
    }

    @Override
    public void skipToNext() {
        if (mediaController != null) {
            mediaController.getTransportControls().skipToNext();
        }
    }

    @Override
    public void skipToPrevious() {
        if (mediaController != null) {
            mediaController.getTransportControls().skipToPrevious();
        }
    }

    @Override
    public void toggleRepeatMode() {
        if (mediaController != null) {
            // Repeat mode is switched with a custom action string handled by the session rather
            // than with setRepeatMode.
            mediaController.getTransportControls().sendCustomAction("ACTION_EXO_REPEAT_MODE", null);
        }
    }

    @Override
    public int getShuffleMode() {
        // 0 when not connected.
        return mediaController != null ? mediaController.getShuffleMode() : 0;
    }

    @Override
    public void setShuffleMode(int mode) {
        if (mediaController != null) {
            mediaController.getTransportControls().setShuffleMode(mode);
        }
    }

    @Override
    public String getQueueTitle() {
        return mediaController != null ? mediaController.getQueueTitle().toString() : null;
    }

    @Override
    public String getCurrentMediaId() {
        return this.currentMediaId;
    }

    @Override
    public String getPreviousMediaId() {
        // An empty string instead of null lets callers compare the result directly.
        return this.previousMediaId != null ? this.previousMediaId : "";
    }

    @Override
    public int getCurrentQueueIndex() {
        // Mirrored like the queue itself when shuffle mode is 2.
        return adjustQueueIndex(indexOfQueueItem(this.currentMediaId));
    }

    @Override
    public int getPreviousQueueIndex() {
        // Mirrored in the same way as the current index. It is -1 when there is no previous id or
        // the id is not in the playlist.
        return adjustQueueIndex(indexOfQueueItem(this.previousMediaId));
    }

    private boolean hasPlaybackState() {
        return mediaController != null && mediaController.getPlaybackState() != null;
    }

    // In shuffle mode 2 the queue plays in reverse and is shown reversed, so the index is mirrored
    private int adjustQueueIndex(int index) {
        // For example, with 5 items index 1 becomes (5 - 1) - 1 = 3. An index at or beyond the
        // queue size maps to -1, and -1 passes through unchanged.
        if (2 == getShuffleMode() && -1 != index) {
            int queueSize = getQueueSize();
            if (index < queueSize) {
                return (queueSize - 1) - index;
            }
            return -1;
        }
        return index;
    }

    @Override
    public long getCurrentPosition() {
        if (hasPlaybackState()) {
            final long pos = mediaController.getPlaybackState().getPosition();
            // A negative or missing position is reported as 0.
            if (pos >= 0) {
                return pos;
            }
        }
        return 0;
    }

    @Override
    public long getDuration() {
        return duration >= 0 ? duration : 0;
    }

    @Override
    public boolean isDownloaded(MediaDescriptionCompat description) {
        // Check if queue item has downloaded flag set
        Bundle extras = description.getExtras();
        return extras != null && extras.getBoolean("queue_item_extras_downloaded");
    }

    @Override
    public List<MediaSessionCompat.QueueItem> getQueue() {
        // In shuffle mode 2 the list from the controller is reversed in place, matching
        // adjustQueueIndex so that displayed positions and indices agree.
        List<MediaSessionCompat.QueueItem> queue = mediaController.getQueue();
        if (getShuffleMode() == 2) {
            Collections.reverse(queue);
        }
        return queue;
    }

    private int getQueueSize() {
        if (mediaController != null) {
            List<MediaSessionCompat.QueueItem> queue = mediaController.getQueue();
            if (queue != null) {
                return queue.size();
            }
        }
        return 0;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public Uri getMediaUri() {
        // Holds the icon URI of the metadata description, as stored by onMetadataChanged. getUrl
        // returns the media URI instead.
        return mediaUri;
    }

    @Override
    public Uri getUrl() {
        return metadata != null ? metadata.getDescription().getMediaUri() : null;
    }

    @Override
    public int getBufferedPosition() {
        // The buffered position is narrowed to int.
        return hasPlaybackState() ? (int) mediaController.getPlaybackState().getBufferedPosition() : 0;
    }

    @Override
    public String getQueueName() {
        Bundle extras = getSessionExtras();
        return extras != null ? extras.getString("com.elvavo.elvavo.mediaplayer.sessionExtrasPlayerQueueName") : null;
    }

    @Override
    public int getAdditionalInfo() {
        Bundle extras = getSessionExtras();
        // -1 when not connected. Bundle.getInt gives 0 when the key is missing.
        return extras != null ? extras.getInt("com.elvavo.elvavo.mediaplayer.sessionExtrasPlayerAdditionalInfo") : -1;
    }

    @Override
    public void registerCallback(Callback callback) {
        // The LinkedHashSet keeps registration order and ignores a duplicate registration.
        callbacks.add(callback);
    }

    @Override
    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void pause() {
        if (mediaController != null) {
            mediaController.getTransportControls().pause();
        }
    }

    private void resume() {
        if (mediaController != null) {
            mediaController.getTransportControls().play();
        }
    }

    @Override
    public int getQueueFilterType() {
        return queueFilterType;
    }

    @Override
    public void setQueueFilterType(int liveStreamType) {
        // Does not set queueFilterType. That field changes only when the session sends new extras.
        MediaPlaybackService.filterPlaylist(context.getApplicationContext(), liveStreamType);
    }

    /**
     * Connection lifecycle events, plus player-created and player-destroyed notifications that
     * arrive as session events.
     */
    public interface MediaPlayerClientConnectionCallback {
        void onConnected();

        void onDisconnected();

        void onConnectionFailed();

        void onPlayerCreated(int liveStreamType);

        void onPlayerDestroyed(int liveStreamType);
    }


    /**
     * Controller callback bound to one MediaPlayer. It writes that player's fields and is also
     * called directly from onConnected to replay the current session state.
     */
    static class PlayerCallback extends MediaControllerCompat.Callback {
        final MediaPlayer player;
        PlayerCallback(MediaPlayer player) {
            this.player = player;
        }

        @Override
        public void onSessionEvent(String event, Bundle extras) {
            // The player type travels in the event extras. Unrecognised event names are ignored.
            final int liveStreamType = extras.getInt("com.elvavo.elvavo.mediaplayer.sessionExtrasPlayerType");
            switch (event) {
                case "com.elvavo.elvavo.mediaplayer.sessionEventPlayerCreated": {
                    player.clientCallback.onPlayerCreated(liveStreamType);
                    break;
                }

                case "com.elvavo.elvavo.mediaplayer.sessionEventPlayerDestroyed": {
                    player.clientCallback.onPlayerDestroyed(liveStreamType);
                    break;
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            player.metadata = metadata;
            final MediaDescriptionCompat description = metadata.getDescription();
            if (description != null) {
                player.title = StringUtil.toStringOrNull(description.getTitle());
                player.subtitle = StringUtil.toStringOrNull(description.getSubtitle());
                // mediaUri takes the icon URI, not the media URI.
                player.mediaUri = description.getIconUri();
            } else {
                player.title = null;
                player.subtitle = null;
                player.mediaUri = null;
            }
            // Duration comes from the metadata bundle. getLong gives 0 when the key is absent.
            player.duration = metadata.getBundle().getLong(MediaMetadata.METADATA_KEY_DURATION);
            String mediaId = metadata.getDescription().getMediaId();
            // The previous id moves only when the current id changes. For example, a then b gives
            // previous a and current b, and a repeated b keeps previous a.
            if (!TextUtils.isEmpty(player.currentMediaId) && (player.currentMediaId.equals(mediaId))) {
            } else {
                player.previousMediaId = player.currentMediaId;
            }
            player.currentMediaId = mediaId;
            // Listeners hear about metadata only once a player type is known.
            if (-1 != player.playerType) {
                for (Callback callback : player.callbacks) {
                    callback.onMetadataChanged();
                }
            }

            Log.debug("prevMedia = " + player.previousMediaId + ", currentMedia=" + player.currentMediaId);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            final int playbackState = state.getState();
            Log.debug(" " + playbackState);
            if (player.playbackState != playbackState) {
                player.playbackState = playbackState;
            }
            if (-1 != player.playerType) {
                for (Callback callback : player.callbacks) {
                    callback.onPlaybackStateChanged();
                }
            }
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            if (-1 != player.playerType) {
                for (Callback callback : player.callbacks) {
                    callback.onQueueChanged();
                }
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            // Repeat and shuffle changes reach listeners whatever the playerType.
            for (Callback callback : player.callbacks) {
                callback.onRepeatModeChanged(repeatMode);
            }
        }

        @Override
        public void onShuffleModeChanged(int shuffleMode) {
            for (Callback callback : player.callbacks) {
                callback.onShuffleModeChanged(shuffleMode);
            }
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
            // A null bundle leaves all three fields untouched. A missing player type key gives -1,
            // and a missing filter key gives 0.
            if (extras != null) {
                player.playlistItemIds = extras.getStringArrayList("com.elvavo.elvavo.mediaplayer.sessionExtrasPlaylistItemsId");
                player.playerType = extras.getInt("com.elvavo.elvavo.mediaplayer.sessionExtrasPlayerType", -1);
                player.queueFilterType = extras.getInt("com.elvavo.elvavo.mediaplayer.sessionExtrasQueueFilterType");
            }
        }
    }

}
