/*
 * Connects a MediaDataProvider's queue events to a Player and a notification manager, both made by
 * the subclass. initialize has to run first. It registers a listener on the provider, and each
 * onQueueLoaded releases the old player and notification manager, creates new ones, hands the new
 * player the queue and then tells the session listener. Insertions, additions, removals and
 * updates are forwarded to the existing player, while an empty queue with start index 0 is
 * reported to the listener as a cleared queue. hasActiveAction turns a request for a media item
 * into play, pause or a jump to a queue item, and the nested factory chooses a subclass by
 * provider type.
 */
package com.elvavo.elvavo.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.elvavo.mediaplayer.params.PlayerParameters;
import com.elvavo.elvavo.mediaplayer.provider.IMediaProviderListener;
import com.elvavo.elvavo.mediaplayer.provider.MediaDataProvider;

import java.util.List;

/**
 * Base media session player that connects the queue of a data provider
 * to a {@link Player} and its notification.
 */
abstract class MediaSessionPlayer implements IMediaSessionPlayer {
    MediaSessionCompat mediaSession;
    MediaControllerCompat mediaController;
    MediaNotificationManager notificationManager;
    MediaDataProvider dataProvider;
    MediaSessionPlayerListener listener;
    /**
     * Stays null until the first onQueueLoaded and is replaced on every later load.
     */
    Player player;

    @Override
    public void initialize(Context context,
                           MediaSessionCompat aMediaSession,
                           MediaDataProvider aPlaylistProvider,
                           MediaSessionPlayerListener aListener) {
        mediaSession = aMediaSession;
        mediaController = aMediaSession.getController();
        dataProvider = aPlaylistProvider;
        listener = aListener;

        dataProvider.setListener(new IMediaProviderListener() {
            @Override
            public void onQueueLoaded(List<MediaSessionCompat.QueueItem> queue) {
                // A new player and notification manager are created on every load. Earlier
                // instances are released first.
                releasePlayerAndNotification();
                player = createPlayer(context, aMediaSession);
                notificationManager = createNotificationManager(context, dataProvider.getLaunchIntent());

                player.setQueue(dataProvider.getProviderType(), queue, dataProvider.getSourceId());
                // The listener is told only after the new player has received the queue.
                listener.onPlaylistLoaded();
            }

            @Override
            public void onQueueUpdated(List<MediaSessionCompat.QueueItem> queue) {
                Log.debug("onPlaylistUpdated ");

                // An empty queue that is not treated as empty (start index other than 0) still
                // goes to the player.
                if (isPlaylistEmpty(queue)) {
                    onProviderReset();
                } else {
                    player.setQueue(dataProvider.getProviderType(), queue, dataProvider.getSourceId());
                }
            }

            @Override
            public void onItemInserted(MediaSessionCompat.QueueItem item, int destIdx) {
                Log.debug("onPlaylistItemUpdated " + destIdx + ", " + item.getDescription().getTitle());

                // The current index is found by looking up the media id of the session's current
                // metadata in the new queue, so the playing item keeps its place; for example, if
                // it was at 2 and an item is inserted at 0, findIndex returns 3.
                player.updateQueue2(dataProvider.getQueue(),
                                    dataProvider.findIndex(mediaController.getMetadata().getDescription().getMediaId()));
            }

            @Override
            public void onItemAdded(MediaSessionCompat.QueueItem item) {
                Log.debug("onPlaylistItemAdded " + item.getDescription().getTitle());

                // Here the index of the added item itself is passed as the current index.
                player.updateQueue2(dataProvider.getQueue(), dataProvider.findIndex(item.getDescription().getMediaId()));
            }

            @Override
            public void onIndexChanged(int index) {
                Log.debug("onPlaylistItemRemoved " + index);

                List<MediaSessionCompat.QueueItem> queue = dataProvider.getQueue();

                if (isPlaylistEmpty(queue)) {
                    onProviderReset();
                } else {
                    player.removeQueueItem2(queue, index);
                }
            }

            @Override
            public void onProviderReset() {
                Log.debug("onPlaylistCleared ");
                // Only notifies the listener; the player and its queue are left as they were.
                listener.onQueueCleared();
            }
        });
    }

    protected abstract Player createPlayer(final Context context, final MediaSessionCompat session);

    protected abstract MediaNotificationManager createNotificationManager(final Context context,
            final Intent launchIntent);

    /**
     * Both conditions have to hold: an empty queue with start index 1 is not treated as empty.
     */
    private boolean isPlaylistEmpty(List<MediaSessionCompat.QueueItem> playlist) {
        return playlist.isEmpty() && dataProvider.getStartIndex() == 0;
    }

    @Override
    public void release() {
        // The provider listener is cleared before the player is released, so later provider events
        // no longer reach the released player.
        dataProvider.clearListener();
        releasePlayerAndNotification();
    }

    /**
     * The fields keep their references after release, so isPlaying still returns true once any
     * queue has loaded.
     */
    private void releasePlayerAndNotification() {
        if (player != null) {
            player.release();
        }
        if (notificationManager != null) {
            notificationManager.stopNotification();
        }
    }

    @Override
    public boolean isPlaying() {
        // True once any queue has loaded, because notificationManager is set on every load and
        // never cleared.
        return notificationManager != null;
    }

    @Override
    public void setNotificationStarted(boolean notificationStarted) {
        if (notificationManager != null) {
            notificationManager.setNotificationStarted(notificationStarted);
        }
    }

    @Override
    public MediaDataProvider getDataProvider() {
        return dataProvider;
    }

    /**
     * Returns true when the action was acted on. For the item that is already active, playing or
     * buffering pauses, paused resumes, and any other state skips to its queue index. For a
     * different non-empty id, the session skips to that id's index; with start index 1 and the id
     * not in the queue, the listener is asked to fetch it instead. A source mismatch or an empty
     * action id returns false.
     */
    @Override
    public <T extends PlayerParameters> boolean hasActiveAction(T action) {
        if (!dataProvider.matchesSource(action)) {
            return false;
        }

        final String activeId = mediaController.getMetadata().getDescription().getMediaId();
        final String actionId = dataProvider.getMediaUri(action);

        final MediaControllerCompat.TransportControls controls = mediaController.getTransportControls();

        if ((!TextUtils.isEmpty(activeId)) && activeId.equals(actionId)) {
            final int playbackStateCompat = mediaController.getPlaybackState().getState();
            if (PlaybackStateCompat.STATE_PLAYING == playbackStateCompat ||
                    PlaybackStateCompat.STATE_BUFFERING == playbackStateCompat) {
                controls.pause();
            } else if (PlaybackStateCompat.STATE_PAUSED == playbackStateCompat) {
                controls.play();
            } else {
                controls.skipToQueueItem((long) dataProvider.findIndex(actionId));
            }
            return true;
        } else if (!TextUtils.isEmpty(actionId)) {
            final int mediaIndex = dataProvider.findIndex(actionId);
            if (1 == dataProvider.getStartIndex() && mediaIndex == -1) {
                listener.onMediaRequested(actionId);
            } else {
                mediaController.getTransportControls().skipToQueueItem((long) mediaIndex);
            }
            return true;
        }

        return false;
    }

    interface MediaSessionPlayerListener {

        void onQueueCleared();

        void onPlaylistLoaded();

        void onMediaRequested(String mediaUri);
    }

    public static class MediaSessionPlayerFactory {

        /**
         * Type 0 gives music, 1 voice and 3 radio; any other value, 2 included, throws
         * IllegalArgumentException.
         */
        public IMediaSessionPlayer create(final int providerType) {
            switch(providerType) {
                case 0:
                    return new MusicPlayerSession();
                case 1:
                    return new VoicePlayerSession();
                case 3:
                    return new RadioPlayerSession();
                default:
                    throw new IllegalArgumentException("Error while create player session");
            }
        }
    }
}
