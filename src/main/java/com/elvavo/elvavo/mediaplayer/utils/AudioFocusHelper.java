package com.elvavo.elvavo.mediaplayer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.elvavo.Log;

/**
 * Audio focus, "becoming noisy" (headphones unplugged) and the earpiece / speakerphone route of a
 * player. Playback paused by a transient focus loss resumes when focus comes back; a ducking loss
 * lowers the volume instead.
 */
public class AudioFocusHelper {

    /** The player this helper drives. */
    public interface PlaybackCallback {
        void play();

        void pause();

        boolean isPlaying();

        void setVolume(float gain);

        void switchToEarpiece();

        void switchToSpeakerphone();
    }

    private static final float DUCK_VOLUME = 0.2f;

    private final Context context;
    private final AudioManager audioManager;
    private final PlaybackCallback player;
    private boolean resumeOnFocusGain;
    private boolean noisyReceiverRegistered;
    private boolean earpiece;

    private final AudioManager.OnAudioFocusChangeListener focusChangeListener = focusChange -> {
        Log.debug("onAudioFocusChange " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                getPlayer().setVolume(1.0f);
                if (resumeOnFocusGain) {
                    resumeOnFocusGain = false;
                    getPlayer().play();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                getPlayer().setVolume(DUCK_VOLUME);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (getPlayer().isPlaying()) {
                    resumeOnFocusGain = true;
                    getPlayer().pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                resumeOnFocusGain = false;
                getPlayer().pause();
                break;
            default:
                break;
        }
    };

    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && getPlayer().isPlaying()) {
                getPlayer().pause();
            }
        }
    };

    public AudioFocusHelper(Context context, PlaybackCallback player) {
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.player = player;
    }

    public PlaybackCallback getPlayer() {
        return player;
    }

    /**
     * @param playerState the player state playback is about to enter
     * @return whether playback may start
     */
    public boolean requestAudioFocus(int playerState) {
        Log.debug("requestAudioFocus for state " + playerState);
        resumeOnFocusGain = false;
        int result = audioManager.requestAudioFocus(focusChangeListener,
                earpiece ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /** Focus stays requested while playback waits to resume after a transient loss. */
    public boolean shouldKeepAudioFocus() {
        return resumeOnFocusGain;
    }

    public void abandonAudioFocus() {
        resumeOnFocusGain = false;
        audioManager.abandonAudioFocus(focusChangeListener);
    }

    public void onPlaybackStarted() {
        if (!noisyReceiverRegistered) {
            context.registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            noisyReceiverRegistered = true;
        }
    }

    public void onPlaybackPaused() {
        // Waiting for focus to come back keeps listening for the unplug, else nothing is needed.
        if (!resumeOnFocusGain) {
            cleanUp();
        }
    }

    public void cleanUp() {
        if (noisyReceiverRegistered) {
            context.unregisterReceiver(noisyReceiver);
            noisyReceiverRegistered = false;
        }
    }

    public void switchToEarpiece() {
        if (!earpiece) {
            earpiece = true;
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
            player.switchToEarpiece();
        }
    }

    public void switchToSpeakerphone() {
        if (earpiece) {
            earpiece = false;
            audioManager.setMode(AudioManager.MODE_NORMAL);
            player.switchToSpeakerphone();
        }
    }

    /** With a headset on, the proximity sensor must not move the sound. */
    public boolean isProximityIgnored() {
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
    }
}
