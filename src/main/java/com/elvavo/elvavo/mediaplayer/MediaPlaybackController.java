/*
 * Wraps ExoPlayer's default session controller so that play, pause and stop also manage audio
 * focus and a Wi-Fi lock. Play runs only when the audio focus helper grants focus. It then
 * releases any old lock, seeks back to the start if the position is at or past the known duration,
 * and otherwise plays before acquiring the lock. Pause and stop release the lock and give up
 * focus; pause keeps focus when the helper asks for that. Shuffle commands are diverted to a queue
 * interceptor and never reach the player.
 */
package com.elvavo.elvavo.mediaplayer;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;

import com.google.android.exoplayer2.ext.mediasession.DefaultPlaybackController;
import com.elvavo.Log;
import com.elvavo.elvavo.mediaplayer.utils.AudioFocusHelper;

class MediaPlaybackController extends DefaultPlaybackController {

    private final WifiManager.WifiLock wifiLock;
    protected final AudioFocusHelper audioFocusHelper;

    private Player.PlayerQueueCommandsInterceptor queueCommandsInterceptor;

    MediaPlaybackController(@NonNull Context context, @NonNull AudioFocusHelper audioFocusHelper,
                            Player.PlayerQueueCommandsInterceptor queueCommandsInterceptor) {
        Log.info("create wifi lock");
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A full Wi-Fi lock keeps the radio up while streaming. It is held from startPlayback
        // until pause, stop or release.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MediaPlayerLock");

        this.audioFocusHelper = audioFocusHelper;

        this.queueCommandsInterceptor = queueCommandsInterceptor;
    }

    /**
     * The super method is never called, so the player's shuffle mode is not changed here. With no
     * interceptor the command is dropped.
     */
    @Override
    public void onSetShuffleMode(com.google.android.exoplayer2.Player player, int mediaSessionCommandCode) {
        if (queueCommandsInterceptor != null) {
            queueCommandsInterceptor.onCommand(mediaSessionCommandCode);
        }
    }

    @Override
    public void onPlay(com.google.android.exoplayer2.Player player) {
        Log.debug("onPlay");
        // If focus is denied, nothing happens and the player keeps its current state.
        if (audioFocusHelper.requestAudioFocus(getPlayingState())) {
            startPlayback(player);
        }
    }

    @Override
    public void onPause(com.google.android.exoplayer2.Player player) {
        Log.debug("onPause");
        if (!audioFocusHelper.shouldKeepAudioFocus()) {
            audioFocusHelper.abandonAudioFocus();
        }
        audioFocusHelper.onPlaybackPaused();
        releaseWifiLock();
        super.onPause(player);
    }

    @Override
    public void onStop(com.google.android.exoplayer2.Player player) {
        Log.info("onStop");
        audioFocusHelper.abandonAudioFocus();
        releaseWifiLock();
        super.onStop(player);
    }

    @Override
    public void onSeekTo(com.google.android.exoplayer2.Player player, long position) {
        Log.info("onSeekTo");
        super.onSeekTo(player, position);
    }

    protected void releaseWifiLock() {
        // Runs the focus helper's cleanup on every release, whether or not the lock is held.
        audioFocusHelper.cleanUp();
        if (wifiLock.isHeld()) {
            Log.info("release wifi lock");
            wifiLock.release();
        }
    }

    protected void startPlayback(com.google.android.exoplayer2.Player player) {
        // Wi-Fi locks are reference counted by default, so releasing first keeps the count at one
        // when play is requested while already playing.
        releaseWifiLock();
        audioFocusHelper.onPlaybackStarted();

        // Start over from the beginning when the position lies outside the known duration
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        // Example: duration 180000 ms and position 180000 ms gives a seek to 0 instead of a play
        // call. An unknown duration is ExoPlayer's negative unset value, so the check is skipped
        // and playback goes through onPlay.
        if (duration >= 0 && (position < 0 || position >= duration)) {
            super.onSeekTo(player, 0L);
        } else {
            super.onPlay(player);
        }

        Log.info("acquire wifi lock");
        wifiLock.acquire();
    }

    /** Starts or resumes playback as a play request from the session would. */
    public void resumePlayback(com.google.android.exoplayer2.Player player) {
        onPlay(player);
    }

    public void pausePlayback(com.google.android.exoplayer2.Player player) {
        onPause(player);
    }

    public void stopPlayback(com.google.android.exoplayer2.Player player) {
        onStop(player);
    }

    /**
     * Called before the player's audio moves to another stream; playback pauses so no sound comes
     * out of the old route meanwhile.
     */
    public void routeAudioStream(com.google.android.exoplayer2.Player player, int newStream) {
        // The target stream is only logged; the only effect is a normal pause, with focus and lock
        // handling.
        Log.debug("routeAudioStream " + newStream);
        pausePlayback(player);
    }

    public void release() {
        Log.debug("release");
        audioFocusHelper.abandonAudioFocus();
        releaseWifiLock();
    }

    /**
     * The constant is passed to requestAudioFocus; subclasses can override it to report another
     * state.
     */
    protected int getPlayingState() {
        return com.google.android.exoplayer2.Player.STATE_READY;
    }
}
