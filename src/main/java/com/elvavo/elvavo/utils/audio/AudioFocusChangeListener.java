package com.elvavo.elvavo.utils.audio;

import android.media.AudioManager;

import com.elvavo.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pauses or stops the player as audio focus is lost, and resumes only playback that a transient
 * loss paused.
 */
final class AudioFocusChangeListener implements
        AudioManager.OnAudioFocusChangeListener {

    // true when playback was paused by a transient focus loss
    private final AtomicBoolean wasInterrupted = new AtomicBoolean(false);
    private final IAudioPlayer player;

    AudioFocusChangeListener(IAudioPlayer player) {
        this.player = player;
    }

    /**
     * AudioPlayer clears this before each focus request, so a stale flag from an earlier track
     * cannot resume the new one.
     */
    void setWasInterrupted(boolean v) {
        wasInterrupted.set(v);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        Log.info("AUDIO FOCUS AudioFocusChangeListener " + focusChange);

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                // stop playback if playing
                if (player.isPlaying()) {
                    player.stop();
                    // A permanent loss is never resumed on a later gain, so any earlier transient
                    // flag is dropped.
                    wasInterrupted.set(false);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                /** When playing and focus transient loses, pause and set the boolean */
                if (player.isPlaying()) {
                    player.pause();
                    // Only playback paused here comes back on gain; playback the user paused stays
                    // paused.
                    wasInterrupted.set(true);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                /** if flag set, then resume sound after event finishes. */
                if (wasInterrupted.get()) {
                    player.resume();
                    wasInterrupted.set(false);
                }
                break;
            // Ducking and any other focus codes land here and leave playback as it is.
            default:
                Log.debug("Audio Focus has changed. Unhandled case. FocusChange flag : " + focusChange + " ; mWasSoundInterrupted flag = " + wasInterrupted.get());
                break;
        }

    }
}
