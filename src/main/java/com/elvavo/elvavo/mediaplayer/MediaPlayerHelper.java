/*
 * Owns the MediaPlayer for a screen and turns its connection events into view changes and bus
 * events. When a connection or player creation yields type 0, it builds a MusicPlayerExpandedView
 * over the activity content; type 1 hides that view. Disconnection and player destruction remove
 * the view. Connection, creation, destruction and release each post a MediaPlayerEvent to
 * RxEventBus, where -1 means no player, so subscribers can refresh. play() either starts a new
 * player or updates the playlist of the running one, depending on whether the requested type
 * matches the current one.
 */
package com.elvavo.elvavo.mediaplayer;

import android.app.Activity;
import android.content.Context;

import com.elvavo.Log;
import com.elvavo.elvavo.events.RxEventBus;
import com.elvavo.elvavo.events.mediaplayer.MediaPlayerEvent;
import com.elvavo.elvavo.mediaplayer.params.PlayerParameters;
import com.elvavo.elvavo.mediaplayer.ui.view.MusicPlayerExpandedView;

/**
 * Media player Callback should be implemented by calling ui, in order to handle media player state
 */
public class MediaPlayerHelper {

    public interface MediaPlayerCallback {

        <T extends PlayerParameters> void play(int playerType, T parameters);

        void setPlayerExpanded(boolean visible);

        boolean isPlayerVisible();

        void collapse();

        IMediaPlayer getPlayer();
    }

    final MediaPlayer mediaPlayer;
    private final Context context;
    private MusicPlayerExpandedView expandedView;

    public MediaPlayerHelper(Context context) {
        this.context = context;
        // The player gets the application context. The view built in onPlayerTypeChanged uses the
        // context passed in here.
        this.mediaPlayer = new MediaPlayer(this.context.getApplicationContext(), new MediaPlayer.MediaPlayerClientConnectionCallback() {

            @Override
            public void onConnected() {
                Log.debug("onMediaPlayerSessionConnected()");
                // -1 means the session has no player yet, so no view is built, but the event is
                // still posted.
                int playerType = mediaPlayer.getPlayerType();
                if (playerType != -1) {
                    onPlayerTypeChanged(playerType);
                }
                RxEventBus.getInstance().post(new MediaPlayerEvent(mediaPlayer.getPlayerType()));
            }

            @Override
            public void onDisconnected() {
                removeView();
            }

            @Override
            public void onConnectionFailed() {

            }

            @Override
            public void onPlayerCreated(int liveStreamType) {
                Log.debug("player created");
                // The view follows the type read back from the player, while the bus event carries
                // the type from the session event.
                onPlayerTypeChanged(mediaPlayer.getPlayerType());
                RxEventBus.getInstance().post(new MediaPlayerEvent(liveStreamType));
            }

            @Override
            public void onPlayerDestroyed(int liveStreamType) {
                Log.debug("player destroyed");
                removeView();
                RxEventBus.getInstance().post(new MediaPlayerEvent(-1));
            }
        });
    }

    public void connect() {
        this.mediaPlayer.connect();
    }

    public void release() {
        if (expandedView != null) {
            expandedView.hideDialog();
        }
        // The -1 event is posted before disconnecting. disconnect() then calls onDisconnected,
        // which removes the view.
        RxEventBus.getInstance().post(new MediaPlayerEvent(-1));
        this.mediaPlayer.disconnect();
    }

    public boolean collapseIfExpanded() {
        // Returns true only when it hid a showing dialog.
        if (expandedView != null && expandedView.isDialogShowing()) {
            expandedView.hideDialog();
            return true;
        }
        return false;
    }

    public IMediaPlayer getPlayer() {
        // Callers get null while no player type is known.
        return mediaPlayer.getPlayerType() == -1 ? null : mediaPlayer;
    }

    public void onDestroy() {
        removeView();
    }

    private void onPlayerTypeChanged(int liveStreamType) {
        switch (liveStreamType) {
            case 0: {
                // init
                expandedView = new MusicPlayerExpandedView(context, ((Activity) context).findViewById(android.R.id.content), mediaPlayer);
                // A new view replaces any earlier one and starts with its dialog hidden. The cast
                // requires the context given to the constructor to be an Activity.
                expandedView.hideDialog();
                break;
            }

            // Type 1 hides the view but keeps the reference. Other types do nothing here.
            case 1: {
                if (expandedView != null) {
                    expandedView.hide();
                }
                break;
            }
        }
    }

    final void removeView() {
        if (expandedView != null) {
            expandedView.hide();
            expandedView = null;
        }
    }

    public <T extends PlayerParameters> void play(int playerType, T parameters) {
        Log.debug("play " + playerType);
        int currentPlayer = mediaPlayer.getPlayerType();
        // A different type, including the case where no player runs, starts a new player. The same
        // type only replaces the playlist.
        if (playerType != currentPlayer) {
            if (currentPlayer != -1) {
                Log.debug("Media player another type click event");
            } else {
                Log.debug("Media player is not started. Initializing " + playerType);
            }
            this.mediaPlayer.play(playerType, parameters);
        } else {
            Log.debug("Media player content changes " + playerType + "current player " + currentPlayer);
            Log.debug("Media player another room playback. Changing playlist .. ");
            this.mediaPlayer.updatePlaylist(playerType, parameters);
        }
    }

    public void setExpanded(boolean isPlayerVisible) {
        if (expandedView != null) {
            expandedView.expand(isPlayerVisible);
        }
    }

    public void hideView() {
        if (expandedView != null) {
            expandedView.hideDialog();
        }
    }

    public void stop() {
        Log.debug("stop");
        this.mediaPlayer.stop();
    }
}
