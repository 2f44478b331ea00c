/*
 * Runs the app's media playback as a started and bound media browser service that owns one
 * MediaSessionCompat for its whole life. Static helpers send command intents; onStartCommand
 * routes them to create a player, update or filter its queue, stop, or handle media buttons. A
 * created player is fed through a controller callback registered on the session. State and
 * metadata changes go to the player and move the service into or out of the foreground. Shared
 * state is kept in sessionExtras, published as session extras: the player type (-1 means none),
 * the queue filter and the current queue's media ids.
 */
package com.elvavo.elvavo.mediaplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.elvavo.Log;
import com.elvavo.elvavo.mediaplayer.params.PlayerParameters;
import com.elvavo.elvavo.mediaplayer.provider.MediaDataProvider;

import java.util.List;

public class MediaPlaybackService extends MediaBrowserServiceCompat {

    /**
     * Request code of the stop PendingIntent built by the notification manager.
     */
    protected static final int STOP_REQUEST_CODE = 1001;

    // Action defining, that method onStartCommand() should create player
    private static final String CMD_CREATE_PLAYER = "com.elvavo.elvavo.mediaplayer.CMD_CREATE_PLAYER";
    // additional extras
    private static final String KEY_PLAYER_TYPE = "com.elvavo.elvavo.mediaplayer.player.type";
    private static final String KEY_PLAYER_PARAMS = "com.elvavo.elvavo.mediaplayer.player.params";

    // Action defining, that method onStartCommand() should update player's queue
    private static final String CMD_QUEUE_UPDATE = "com.elvavo.elvavo.mediaplayer.CMD_QUEUE_UPDATE";

    // Action defining, that method onStartCommand() should filter the queue
    private static final String CMD_FILTER_PLAYLIST = "com.elvavo.elvavo.mediaplayer.CMD_FILTER_PLAYLIST";
    // additional extra
    private static final String KEY_QUEUE_FILTER_TYPE = "com.elvavo.elvavo.mediaplayer.player.filter";

    // Action defining, that playlist should be stopped
    public static final String ACTION_STOP = "com.elvavo.elvavo.mediaplayer.ACTION_STOP";

    // Session event, that contains data about created player type
    public static final String SESSION_EVENT_PLAYER_CREATED = "com.elvavo.elvavo.mediaplayer.sessionEventPlayerCreated";
    // Session event, that contains data about destroyed player type
    public static final String SESSION_EVENT_PLAYER_DESTROYED = "com.elvavo.elvavo.mediaplayer.sessionEventPlayerDestroyed";

    /**
     * Created in onCreate and released in onDestroy; every handler assumes it exists.
     */
    MediaSessionCompat mediaSession;

    /**
     * Every change is republished with setExtras, so session clients see the player type, filter
     * and playlist ids.
     */
    final Bundle sessionExtras = new Bundle();
    // bundle extras, where type of player will be served
    public static final String SESSION_EXTRAS_PLAYER_TYPE = "com.elvavo.elvavo.mediaplayer.sessionExtrasPlayerType";
    public static final String SESSION_EXTRAS_QUEUE_FILTER_TYPE = "com.elvavo.elvavo.mediaplayer.sessionExtrasQueueFilterType";
    public static final String SESSION_EXTRAS_PLAYLIST_ITEMS_ID = "com.elvavo.elvavo.mediaplayer.sessionExtrasPlaylistItemsId";
    int playerType;

    IMediaSessionPlayer player;

    /**
     * The parameters travel as an intent extra and are read back with getParcelableExtra. Any
     * previous player is torn down before the new one is built.
     */
    public static <T extends PlayerParameters> void startCreatePlayer(@NonNull Context context,
                                                                      int playerType,
                                                                      @NonNull T params) {
        Log.debug(" type " + playerType);
        Intent createPlayerIntent = new Intent(context, MediaPlaybackService.class);
        createPlayerIntent.setAction(CMD_CREATE_PLAYER);
        createPlayerIntent.putExtra(KEY_PLAYER_TYPE, playerType);
        createPlayerIntent.putExtra(KEY_PLAYER_PARAMS, params);
        context.startService(createPlayerIntent);
    }

    /**
     * If no player exists yet, the service creates one from these parameters instead of updating.
     */
    public static <T extends PlayerParameters> void sendUpdatePlaylist(@NonNull Context context,
                                                                       int playerType,
                                                                       @NonNull T params) {
        Log.debug("changePlaylist() with room media " + params);
        Intent changePlaylistIntent = new Intent(context, MediaPlaybackService.class);
        changePlaylistIntent.setAction(CMD_QUEUE_UPDATE);
        changePlaylistIntent.putExtra(KEY_PLAYER_TYPE, playerType);
        changePlaylistIntent.putExtra(KEY_PLAYER_PARAMS, params);
        context.startService(changePlaylistIntent);
    }

    /**
     * Throws in the service if no player exists when the command arrives.
     */
    public static void filterPlaylist(@NonNull Context context,
                                      int playlistType) {
        Intent changePlaylistIntent = new Intent(context, MediaPlaybackService.class);
        changePlaylistIntent.setAction(CMD_FILTER_PLAYLIST);
        changePlaylistIntent.putExtra(KEY_QUEUE_FILTER_TYPE, playlistType);
        context.startService(changePlaylistIntent);
    }

    /**
     * Stops active player session
     *
     * @param context Context, that calls this method
     */
    public static void stopMediaPlayer(@NonNull Context context) {
        Log.debug("stopMediaPlayer ()");
        Intent stopIntent = new Intent(context, MediaPlaybackService.class);
        stopIntent.setAction(ACTION_STOP);
        context.startService(stopIntent);
    }

    @Override
    public void onCreate() {
        Log.debug("onCreate");
        super.onCreate();

        setupMediaSession();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.debug("start intent ");

        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case CMD_CREATE_PLAYER:
                    handleCreatePlayer(intent);
                    break;
                case CMD_QUEUE_UPDATE:
                    handleUpdatePlaylist(intent);
                    break;
                case CMD_FILTER_PLAYLIST:
                    handleFilterPlaylist(intent);
                    break;
                case ACTION_STOP:
                    stopPlayback();
                    break;
                default:
                    // Any other action, including media button intents, goes to the media button
                    // handler for this session.
                    MediaButtonReceiver.handleIntent(mediaSession, intent);
            }
        } else {
            Log.error("intent or action is null");
        }

        // A killed service is not restarted automatically, so stale commands are not replayed.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Any client gets a root, but onLoadChildren returns no items, so there is nothing to
        // browse.
        return new BrowserRoot("root_id", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(null);
    }

    @Override
    public void onDestroy() {
        Log.debug("onDestroy");
        releaseSession();
    }

    /*
     * Puts the service in the foreground with the player's notification, if there is one.
     */
    final void startForegroundNotification() {
        // With a null notification, for example before metadata arrives, the service stays in the
        // background.
        Notification notification = player.createNotification();
        if (notification != null) {
            startForeground(player.getNotificationId(), notification);
        }
    }

    final void stopForegroundNotification() {
        // Clearing the flag lets the player's next start hand out a fresh notification.
        player.setNotificationStarted(false);
        // false keeps the notification on screen, so a paused player can still be resumed from it.
        stopForeground(false);
    }

    private void removeForeground() {
        // true also removes the notification.
        stopForeground(true);
    }

    private void handleCreatePlayer(Intent intent) {
        // Both extras are required; otherwise an IllegalArgumentException is thrown on the
        // service's thread.
        if (!intent.hasExtra(KEY_PLAYER_TYPE) || !intent.hasExtra(KEY_PLAYER_PARAMS)) {
            throw new IllegalArgumentException("wrong arguments to create player");
        }

        // method can be called during previous playback session
        resetPlayer();

        initPlayer(
                intent.getIntExtra(KEY_PLAYER_TYPE, -1),
                intent.getParcelableExtra(KEY_PLAYER_PARAMS));
    }

    final void stopPlayback() {
        Log.debug("stop()");
        // Resets first so the player and foreground state are torn down before the service asks to
        // stop.
        resetPlayer();
        stopSelf();
    }

    private void handleUpdatePlaylist(Intent intent) {
        if (!intent.hasExtra(KEY_PLAYER_PARAMS)) {
            throw new IllegalArgumentException("wrong arguments to update playlist");
        }

        if (player != null) {
            updatePlaylist(intent.getParcelableExtra(KEY_PLAYER_PARAMS));
        } else {
            initPlayer(
                    intent.getIntExtra(KEY_PLAYER_TYPE, -1),
                    intent.getParcelableExtra(KEY_PLAYER_PARAMS));
        }
    }

    private void handleFilterPlaylist(Intent intent) {
        if (!intent.hasExtra(KEY_QUEUE_FILTER_TYPE) || player == null) {
            throw new IllegalArgumentException("cannot set playlist mode in nullable session or wrong arguments");
        }
        applyQueueFilter(intent.getIntExtra(KEY_QUEUE_FILTER_TYPE, 0));
    }

    private void applyQueueFilter(int priorityMode) {
        // Publishes the filter to clients first, then switches the provider's index to it.
        sessionExtras.putInt(SESSION_EXTRAS_QUEUE_FILTER_TYPE, priorityMode);
        mediaSession.setExtras(sessionExtras);
        player.getDataProvider().setIndex(priorityMode);
    }

    /**
     * Creates the media session and registers the controller callback
     */
    private void setupMediaSession() {
        final ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);

        // Create a new MediaSession.
        mediaSession = new MediaSessionCompat(getApplicationContext(), MediaPlaybackService.class.getSimpleName(), mediaButtonReceiver, null);

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(this, MediaButtonReceiver.class);
        // Media button broadcasts are routed to the support MediaButtonReceiver, which starts this
        // service with the intent. onStartCommand's default branch then handles it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
        mediaSession.setMediaButtonReceiver(pendingIntent);
        mediaSession.setActive(true);
        // Exposes the session to browser clients; it is set once here for the service's life.
        setSessionToken(mediaSession.getSessionToken());
        // This callback is the only path that carries session state and metadata changes to the
        // player.
        mediaSession.getController().registerCallback(controllerCallback);
    }

    private <T extends PlayerParameters> void initPlayer(int playerType, @NonNull T playerParams) {
        // Reactivates the session, because resetPlayer deactivates it.
        mediaSession.setActive(true);

        this.playerType = playerType;
        player = new MediaSessionPlayer.MediaSessionPlayerFactory().create(playerType);
        final MediaDataProvider provider = new MediaDataProvider.MediaProviderFactory().createProvider(playerType, playerParams);
        player.initialize(this.getApplicationContext(), mediaSession, provider, new MediaSessionPlayer.MediaSessionPlayerListener() {
            @Override
            public void onPlaylistLoaded() {
                // Goes to the foreground only if playback already runs; otherwise the state
                // callback does it when playing starts.
                if (player.isPlaying()) {
                    Log.debug("startForeground()");
                    startForegroundNotification();
                }

                // The type goes into the extras before the provider restores its state into them.
                // The extras are published before the created event goes out.
                sessionExtras.putInt(SESSION_EXTRAS_PLAYER_TYPE, MediaPlaybackService.this.playerType);
                provider.restoreState(sessionExtras, playerParams);
                mediaSession.setExtras(sessionExtras);

                notifySessionEvent(SESSION_EVENT_PLAYER_CREATED);
            }

            @Override
            public void onMediaRequested(String mediaId) {
                // Any direct media request resets the queue filter to 0.
                applyQueueFilter(0);
            }

            @Override
            public void onQueueCleared() {
                // An emptied queue ends the whole service, not just the player.
                stopPlayback();
            }
        });
    }

    private <T extends PlayerParameters> void updatePlaylist(@NonNull T params) {
        // While the player reports an active action for these parameters, the update is dropped
        // and the queue is left as is.
        if (player.hasActiveAction(params)) {
            Log.debug("Playing has Active Action! Don't reload List.");
            return;
        }

        MediaDataProvider provider = player.getDataProvider();
        // State is restored and published before the new parameters reach the provider.
        provider.restoreState(sessionExtras, params);
        mediaSession.setExtras(sessionExtras);
        provider.setParameters(params);
    }

    private void notifySessionEvent(@NonNull String event) {
        Bundle eventExtras = new Bundle();
        switch (event) {
            case SESSION_EVENT_PLAYER_CREATED:
            case SESSION_EVENT_PLAYER_DESTROYED:
                // resetPlayer sets playerType to -1 before it sends the destroyed event, so that
                // event carries -1, not the old type.
                eventExtras.putInt(SESSION_EXTRAS_PLAYER_TYPE, playerType);
                break;
            default:
                break;
        }
        mediaSession.sendSessionEvent(event, eventExtras);
    }

    private void releaseSession() {
        resetPlayer();
        // The callback is removed before the session is released, so no late callbacks reach a
        // released player.
        mediaSession.getController().unregisterCallback(controllerCallback);
        mediaSession.release();
    }

    private void resetPlayer() {
        // The type is published as -1 before the player is released, so controller callbacks that
        // arrive meanwhile hit their no-player guard.
        mediaSession.setActive(false);

        sessionExtras.clear();
        playerType = -1;
        sessionExtras.putInt(SESSION_EXTRAS_PLAYER_TYPE, -1);
        mediaSession.setExtras(sessionExtras);

        if (player != null) {
            // The notification is removed here only when the player reports playing.
            if (player.isPlaying()) {
                Log.debug("stopForeground()");
                // removes notification
                removeForeground();
            }
            player.release();
            player = null;
            // Sent only when a player existed, so repeated resets send no extra events.
            notifySessionEvent(SESSION_EVENT_PLAYER_DESTROYED);
        }
    }

    @NonNull
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    Log.debug("onPlaybackStateChanged " + state.getState());

                    // Also skipped when the type is -1, which covers the window while a player is
                    // being reset.
                    if (player == null || sessionExtras.getInt(SESSION_EXTRAS_PLAYER_TYPE) == -1) {
                        // no active player
                        return;
                    }

                    player.updatePlaybackState(state);
                    // Foreground changes only happen while the player reports playing. PLAYING or
                    // BUFFERING starts the foreground; any other state leaves the foreground but
                    // keeps the notification.
                    if (player.isPlaying()) {
                        int playbackState = state.getState();
                        if (playbackState == PlaybackStateCompat.STATE_PLAYING || playbackState == PlaybackStateCompat.STATE_BUFFERING) {
                            Log.debug("startForeground on playing state");
                            startForegroundNotification();
                        } else {
                            Log.debug("stopForeground on not playing state");
                            stopForegroundNotification();
                        }
                    }
                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    Log.debug("onMetadataChanged");

                    if (player == null || sessionExtras.getInt(SESSION_EXTRAS_PLAYER_TYPE) == -1) {
                        // no active player
                        return;
                    }

                    player.updateMetadata(metadata);
                }

                @Override
                public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
                    Log.debug("onQueueChanged " + queue + " " + (queue != null ? queue.size() : 0));

                    if (player == null) {
                        return;
                    }

                    // sessionExtras cache the ids of the current queue
                    sessionExtras.putStringArrayList(SESSION_EXTRAS_PLAYLIST_ITEMS_ID, player.getDataProvider().getMediaIds());
                    mediaSession.setExtras(sessionExtras);
                }
            };
}
