/*
 * Carries out tone requests on the audio director's HandlerThread, decoding each message's what as
 * a DoWhat ordinal and playing or stopping sounds from the owner's pools. It reads and writes the
 * owner's pools, sample ids and loading and pending flags, as well as the static call ids. The
 * ringback has two guards: ringbackPlaying rejects repeated PLAY_CALLING until STOP_CALLING, and
 * isSameCall prevents a replay for a call whose ringback already started or was stopped.
 */
package com.m800.msme.impl;

import static com.m800.msme.impl.M800AndroidAudioDirectorImpl.TAG;
import static com.m800.msme.impl.M800AndroidAudioDirectorImpl.currentCallId;
import static com.m800.msme.impl.M800AndroidAudioDirectorImpl.ringbackCallId;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.m800.msme.api.Log;

class ToneHandler extends Handler {
    /**
     * Set when PLAY_CALLING is accepted and cleared only by STOP_CALLING; exposed through
     * isRingbackPlaying.
     */
    private boolean ringbackPlaying = false;

    final M800AndroidAudioDirectorImpl owner;

    public ToneHandler(M800AndroidAudioDirectorImpl owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    public boolean isRingbackPlaying() {
        return ringbackPlaying;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what must be a valid ordinal; any other value makes the array lookup throw.
        DoWhat what = DoWhat.values()[msg.what];
        int streamVolume;
        // This snapshot is what STOP_CALLING uses; both play cases take it again after
        // initializeSoundPool.
        SoundPool pool = owner.voiceCallSoundPool;
        switch (what) {
            case PLAY_DTMF:
                if (owner.dtmfToneId > 0) {
                    streamVolume = owner.audioManager.getStreamVolume(AudioManager.STREAM_DTMF);
                    // The volume is scaled to 0..1; for example, stream volume 6 of max 15 gives
                    // 0.4 on both channels, played once at normal rate.
                    float dtmfVolume = (float) streamVolume / owner.audioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF);
                    owner.dtmfSoundPool.play(owner.dtmfToneId, dtmfVolume, dtmfVolume, 0, 0, 1);
                }
                break;
            case PLAY_CALLING:
                Log.debug(TAG, "handleMessage(): " + owner.callingToneLoading);
                // A released pool is rebuilt first, so its tone loads defer this request too.
                owner.initializeSoundPool();
                pool = owner.voiceCallSoundPool;
                // While the sample loads, the request is deferred, and the load callback re-posts
                // PLAY_CALLING.
                if (owner.callingToneLoading) {
                    owner.playCallingPending = true;
                } else {
                    if (ringbackPlaying) {
                        Log.debug(TAG, "handleMessage() -> ringback is playing. return");
                        return;
                    }

                    // Set before the post, so another PLAY_CALLING handled in between returns
                    // early.
                    ringbackPlaying = true;
                    if (pool != null) {
                        // A Handler created here binds to this tone thread's looper, so the
                        // zero-delay runnable runs after the current message.
                        new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (M800AndroidAudioDirectorImpl.isSameCall()) {
                                            Log.debug(M800AndroidAudioDirectorImpl.TAG, "This call's ringback tone had been played already!");
                                        } else {
                                            // Recording the call id before playing marks this call
                                            // as done, so later requests for it are skipped.
                                            M800AndroidAudioDirectorImpl.ringbackCallId = currentCallId;
                                            SoundPool pool = owner.voiceCallSoundPool;
                                            // The pool may have been released in the meantime
                                            if (pool != null && owner.ringbackToneId > 0) {
                                                int streamVolume = owner.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                                                Log.debug(TAG, "handleMessage(): ringback play #1");
                                                // Loop -1 repeats until stopped; the returned stream
                                                // id is kept for STOP_CALLING.
                                                owner.callingTonePlayId = pool.play(
                                                        owner.ringbackToneId,
                                                        streamVolume,
                                                        streamVolume,
                                                        0,
                                                        -1,
                                                        1);
                                                Log.debug(TAG, "Handler -> PLAY_CALLING mCallingTonePlayID " + owner.callingTonePlayId);
                                            } else {
                                                Log.debug(TAG, "handleMessage(): voice sound pool is null");
                                                Log.debug(TAG, "Handler -> PLAY_CALLING, mVoiceCallSoundPool released");
                                            }
                                        }
                                    }
                                },
                                0
                        );
                    }
                }

                Log.debug(TAG, "Handler -> PLAY_CALLING" + owner.callingTonePlayId);
                break;

            case STOP_CALLING:
                Log.debug(TAG, "Handler -> STOP_CALLING" + owner.callingTonePlayId);
                // Clears any deferred request and marks the current call as handled; queued
                // PLAY_CALLING messages on the owner's handler are removed. The zero-delay
                // runnable belongs to a different Handler and is not removed, but with a non-empty
                // call id it then finds isSameCall true and skips playing.
                owner.playCallingPending = false;
                ringbackCallId = currentCallId;
                owner.handler.removeMessages(DoWhat.PLAY_CALLING.ordinal());
                if (ringbackPlaying) {
                    ringbackPlaying = false;
                    if (pool != null) {
                        pool.stop(owner.callingTonePlayId);
                    } else {
                        Log.debug(TAG, "mVoiceCallSoundPool has already released.");
                    }
                } else {
                    Log.debug(TAG, "Handler -> PLAY_CALLING. Ignored. Not yet playing");
                }
                break;

            case PLAY_CONNECTED:
                Log.debug(TAG, "Handler -> PLAY_CONNECTED");
                owner.initializeSoundPool();
                pool = owner.voiceCallSoundPool;
                // Defers like PLAY_CALLING; returning skips the play until the load callback
                // re-posts.
                if (owner.connectedToneLoading) {
                    owner.playConnectedPending = true;
                    return;
                }

                if (owner.connectedToneId > 0 && pool != null) {
                    // Plays once, with priority 1 and volume 5 on both channels.
                    pool.play(owner.connectedToneId, 5, 5, 1, 0, 1);
                }

                break;

            default:
                break;

        }

    }
}
