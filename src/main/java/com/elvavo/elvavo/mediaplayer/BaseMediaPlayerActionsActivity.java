/*
 * Activity base that owns a MediaPlayerHelper and ties it to the activity lifecycle: the helper is
 * created in onCreate, connected in onStart, released in onStop and destroyed in onDestroy. The
 * MediaPlayerCallback methods log and forward to the helper, so callers control the player through
 * the activity.
 */
package com.elvavo.elvavo.mediaplayer;

import android.os.Bundle;

import com.elvavo.Log;
import com.elvavo.elvavo.mediaplayer.params.PlayerParameters;
import com.elvavo.elvavo.ui.BaseFragmentActivity;

public abstract class BaseMediaPlayerActionsActivity extends BaseFragmentActivity
        implements MediaPlayerHelper.MediaPlayerCallback {

    protected MediaPlayerHelper playerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerHelper = new MediaPlayerHelper(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each onStart reconnects, pairing with the release in onStop, so a stopped activity holds
        // no connection.
        playerHelper.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        playerHelper.release();
    }

    @Override
    protected void onDestroy() {
        // The helper is torn down before the superclass's onDestroy runs.
        playerHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void setPlayerExpanded(boolean visible) {
        Log.debug("expand: " + visible);
        playerHelper.setExpanded(visible);
    }

    public void hidePlayer() {
        Log.debug("hide: ");
        playerHelper.hideView();
    }

    /**
     * Returns true only when the helper actually collapsed an expanded player.
     */
    @Override
    public boolean isPlayerVisible() {
        boolean handled = playerHelper.collapseIfExpanded();
        Log.debug("handlePlayerViewBackPressed: " + handled);
        return handled;
    }

    /**
     * Stops playback through the helper.
     */
    @Override
    public void collapse() {
        Log.debug("stopMediaPlayer: ");
        playerHelper.stop();
    }

    @Override
    public IMediaPlayer getPlayer() {
        return playerHelper.getPlayer();
    }

    @Override
    public void play(int type, PlayerParameters params) {
        Log.debug("startMediaPlayer: type " + type);
        playerHelper.play(type, params);
    }
}
