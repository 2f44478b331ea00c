/*
 * Keeps a chat bubble's play/pause display and progress animation in step with a shared player
 * that it gets from the callback on every use. bind stores the message, subscribes to
 * MediaPlayerEvent on the main thread and syncs at once. Each event repeats the sync, which
 * registers the inner listener when the player's type equals playerInstanceId (otherwise
 * unregisters it) and then calls updatePlayState. Listener callbacks also lead to updatePlayState,
 * which uses isLoaded to pick onPlay plus animator start or onPause plus animator stop. unbind
 * depends on bind having run, since it reads the stored message and disposes the subscription bind
 * created.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.bubbles;

import com.elvavo.Log;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.mediaplayer.MediaPlayerEvent;
import com.elvavo.elvavo.im.fragment.chatRoom.loading.model.RoomStateMessage;
import com.elvavo.elvavo.mediaplayer.IMediaPlayer;
import com.elvavo.elvavo.mediaplayer.MediaPlayerHelper;
import com.elvavo.elvavo.mediaplayer.MediaPlayerProgressAnimator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Handles common media player logic for chat bubbles
 */
class MediaPlayerListenBubbleDelegate {
    /**
     * Reports through the listener given to the constructor; updatePlayState, seekTo, unbind and
     * stopProgressAnimator start or stop it.
     */
    private final MediaPlayerProgressAnimator progressAnimator;
    private final MediaPlayerHelper.MediaPlayerCallback playerCallback;
    private final MediaPlayerListener playerListener;
    private final IPlaybackStateChanged stateChangedListener;
    /**
     * Set only by bind, so unbind before bind fails here; calling bind twice without unbind
     * replaces this reference while the earlier subscription stays active.
     */
    private Disposable eventSubscription;
    private RoomStateMessage roomStateMessage;
    /**
     * Compared with player.getPlayerType() on each sync; only a player of this type gets
     * playerListener registered.
     */
    private int playerInstanceId;

    MediaPlayerListenBubbleDelegate(MediaPlayerHelper.MediaPlayerCallback callback, int playerInstanceId,
                                    MediaPlayerProgressAnimator.IProgressUpdateListener progressUpdateProgress,
                                    IPlaybackStateChanged stateChangedListener) {
        this.playerCallback = callback;
        // Checked once here because every other method calls playerCallback.getPlayer() without a
        // null check on the callback.
        if (this.playerCallback == null)
            throw new RuntimeException("Context must implement MediaPlayerHelper.MediaPlayerCallback");

        this.playerListener = new MediaPlayerListener();
        this.progressAnimator = new MediaPlayerProgressAnimator(progressUpdateProgress);
        this.stateChangedListener = stateChangedListener;
        this.playerInstanceId = playerInstanceId;
    }

    void bind(RoomStateMessage msg) {
        this.roomStateMessage = msg;

        Log.debug("bind " + roomStateMessage.messageId);
        // serialize makes events posted from several threads arrive one at a time, and observeOn
        // moves handling to the main thread, where stateChangedListener and the animator are
        // driven.
        eventSubscription = RxEventBus.getInstance()
                .ofType(MediaPlayerEvent.class)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mediaPlayerEvent -> onMediaPlayerEvent(mediaPlayerEvent));

        // Syncs right away so the bubble shows the current player state without waiting for the
        // next event.
        syncPlayer();
    }

    private void onMediaPlayerEvent(MediaPlayerEvent event) throws Exception {
        Log.debug("media player event " + event.status);
        syncPlayer();
    }

    private void syncPlayer() {
        initMediaPlayer();
    }

    void unbind() {
        // Requires a prior bind; roomStateMessage is dereferenced here.
        Log.debug("unbind " + roomStateMessage.messageId);
        IMediaPlayer player = playerCallback.getPlayer();
        // Unregistering stops player callbacks from reaching this delegate once the bubble is
        // unbound.
        if (player != null)
            player.unregisterCallback(playerListener);
        progressAnimator.stop();

        eventSubscription.dispose();
    }

    void seekTo(long position) {
        Log.debug("seekTo " + position);
        // The animator stays stopped after a seek until a later updatePlayState call finds the
        // media loaded and restarts it.
        progressAnimator.stop();
        IMediaPlayer player = playerCallback.getPlayer();
        if (player != null) {
            player.seekTo(position);
        }
    }

    void stopProgressAnimator() {
        progressAnimator.stop();
    }

    /**
     * True while the player plays this bubble's media; updatePlayState relies on it to choose
     * between onPlay and onPause.
     */
    boolean isLoaded() {
        IMediaPlayer player = playerCallback.getPlayer();
        return player != null && player.isCurrentMedia(roomStateMessage.messageId);
    }

    boolean isPlaying() {
        IMediaPlayer player = playerCallback.getPlayer();
        // Stricter than isLoaded: the player must be actively playing and its current media id
        // must equal this message's id.
        return player != null && player.isPlaying() && roomStateMessage.messageId.equals(player.getCurrentMediaId());
    }

    int getPosition() {
        IMediaPlayer player = playerCallback.getPlayer();
        // Yields 0 when there is no player, no bound message, or the player holds other media; the
        // long position is cast to int.
        return (player != null) && (roomStateMessage != null) && roomStateMessage.messageId.equals(player.getCurrentMediaId()) ? (int) player.getCurrentPosition() : 0;
    }

    int getDuration() {
        IMediaPlayer player = playerCallback.getPlayer();
        return (player != null) && (roomStateMessage != null) && roomStateMessage.messageId.equals(player.getCurrentMediaId()) ? (int) player.getDuration() : 0;
    }

    private void initMediaPlayer() {
        Log.debug("initMediaPlayerInstance ");
        IMediaPlayer player = playerCallback.getPlayer();
        // With no player, isLoaded returns false, so the bubble still gets onPause and a stopped
        // animator.
        if (player == null) {
            updatePlayState();
            return;
        }

        // A player of another type gets this listener removed, so only the matching player's
        // callbacks drive this bubble.
        if (player.getPlayerType() != playerInstanceId) {
            player.unregisterCallback(playerListener);
        } else {
            player.registerCallback(playerListener);
        }

        updatePlayState();
    }

    private void updatePlayState() {
        // Dereferences roomStateMessage through isLoaded, so it must only run after bind.
        if (isLoaded()) {
            Log.debug("playing " + roomStateMessage.messageId);
            stateChangedListener.onPlay();
            progressAnimator.start();
        } else {
            Log.debug("pause " + roomStateMessage.messageId);
            stateChangedListener.onPause();
            progressAnimator.stop();
        }
    }

    /**
     * Listener for playback state change
     */
    interface IPlaybackStateChanged {
        void onPlay();

        void onPause();
    }

    /**
     * Ignores callbacks for other media. It matches the previous id as well as the current one, so
     * the bubble whose media was replaced updates too. It assumes a player exists whenever a callback
     * fires.
     */
    class MediaPlayerListener extends IMediaPlayer.Callback {
        @Override
        public void onMetadataChanged() {
            IMediaPlayer player = playerCallback.getPlayer();
            if (roomStateMessage.messageId.equals(player.getPreviousMediaId()) || roomStateMessage.messageId.equals(player.getCurrentMediaId())) {
                updatePlayState();
            }
        }

        @Override
        public void onPlaybackStateChanged() {
            IMediaPlayer player = playerCallback.getPlayer();
            if (roomStateMessage.messageId.equals(player.getPreviousMediaId()) || roomStateMessage.messageId.equals(player.getCurrentMediaId())) {
                updatePlayState();
            }
        }
    }
}
