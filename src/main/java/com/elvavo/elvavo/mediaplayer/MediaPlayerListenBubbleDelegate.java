/*
 * Keeps one item, identified by a media id, in step with the shared player. bind() subscribes to
 * MediaPlayerEvent on the main thread and fetches the player again on each event. It registers a
 * listener only when the player's type matches this delegate's type. Each refresh and each
 * relevant player callback runs updatePlaybackState, which reports playing or paused to the state
 * listener and starts or stops the progress animator. unbind() drops the player callback, the
 * animation and the bus subscription.
 */
package com.elvavo.elvavo.mediaplayer;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.mediaplayer.MediaPlayerEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class MediaPlayerListenBubbleDelegate {

    public interface IPlaybackStateChanged {

        void onPlaying();

        void onPaused();

    }

    private final MediaPlayerProgressAnimator progressAnimator;
    private final MediaPlayerListener listener;
    private final int playerType;

    private Disposable subscription;
    private IMediaPlayer player;
    private String mediaId;

    private final MediaPlayerHelper.MediaPlayerCallback callback;

    private final IPlaybackStateChanged stateListener;

    public MediaPlayerListenBubbleDelegate(MediaPlayerHelper.MediaPlayerCallback callback, final int playerType, MediaPlayerProgressAnimator.IProgressUpdateListener listener, IPlaybackStateChanged stateListener) {
        this.callback = callback;
        // The progress listener feeds only the animator. Playback callbacks arrive through the
        // inner MediaPlayerListener.
        this.listener = new MediaPlayerListener(this);
        this.progressAnimator = new MediaPlayerProgressAnimator(listener);
        this.stateListener = stateListener;
        this.playerType = playerType;
    }

    public void bind(String mediaId) {
        this.mediaId = mediaId;
        Log.debug("bind " + this.mediaId);
        // Events are serialized and delivered on the main thread. Each one fetches the player
        // again, because it may have been created or destroyed. bind() also refreshes once at
        // once.
        subscription = RxEventBus.getInstance().ofType(MediaPlayerEvent.class)
                .serialize()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mediaPlayerEvent -> {
                    Log.debug("media player event " + mediaPlayerEvent.status);
                    refreshState();
                });
        refreshState();
    }

    private void refreshState() {
        initPlayerInstance();
    }

    public void unbind() {
        Log.debug("unbind " + mediaId);
        if (player != null) {
            player.unregisterCallback(listener);
        }
        progressAnimator.stop();
        if (subscription != null) {
            subscription.dispose();
        }
    }

    public void seekTo(long progress) {
        Log.debug("seekTo " + progress);
        progressAnimator.stop();
        if (player != null)
            player.seekTo(progress);
    }

    public void stopAnimation() {
        progressAnimator.stop();
    }

    public boolean isPlayingMedia() {
        // True only while this id is current and actively playing.
        return player != null && player.isCurrentMedia(mediaId);
    }

    public boolean isPlaying() {
        return player != null && player.isPaused() && TextUtils.equals(mediaId, player.getCurrentMediaId());
    }

    public int getCurrentPosition() {
        // Position and duration are given only for the current id, narrowed to int. Every other
        // item gets 0.
        return player != null
                && TextUtils.equals(mediaId, player.getCurrentMediaId())
                ? (int) player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player != null
                && TextUtils.equals(mediaId, player.getCurrentMediaId())
                ? (int) player.getDuration() : 0;
    }

    private void initPlayerInstance() {
        Log.debug("initMediaPlayerInstance ");
        // Unregisters from the earlier instance first so that a replaced player keeps no listener.
        if (player != null) {
            player.unregisterCallback(listener);
        }
        player = callback.getPlayer();
        if (player == null) {
            updatePlaybackState();
            return;
        }
        // A player of another type still drives the state update below but sends no callbacks to
        // this delegate.
        if (player.getPlayerType() == playerType) {
            player.registerCallback(listener);
        } else {
            player.unregisterCallback(listener);
        }
        updatePlaybackState();
    }

    private void updatePlaybackState() {
        if (isPlayingMedia()) {
            Log.debug("playing " + mediaId);
            stateListener.onPlaying();
            progressAnimator.start();
        } else {
            Log.debug("pause " + mediaId);
            stateListener.onPaused();
            progressAnimator.stop();
        }
    }

    static class MediaPlayerListener extends IMediaPlayer.Callback {

        final MediaPlayerListenBubbleDelegate delegate;

        MediaPlayerListener(MediaPlayerListenBubbleDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onMetadataChanged() {
            this.delegate.onPlayerChanged();
        }

        @Override
        public void onPlaybackStateChanged() {
            this.delegate.onPlayerChanged();
        }
    }

    /**
     * Reached only through the listener, which is registered on a non-null player. Both ids are
     * checked so that the item that just stopped being current also switches to paused.
     */
    final void onPlayerChanged() {
        // update only previous or current state
        if (TextUtils.equals(mediaId, player.getPreviousMediaId())
                || TextUtils.equals(mediaId, player.getCurrentMediaId())) {
            updatePlaybackState();
        }
    }
}
