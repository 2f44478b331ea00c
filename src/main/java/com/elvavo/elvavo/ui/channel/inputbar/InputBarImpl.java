/*
 * Controls voice recording for the input bar. The view calls it through RecordDelegate, and it
 * drives the recorder, a screen wake lock, the view's timer and the ChannelRecordListener. A
 * successful start acquires the wake lock and starts the timer; a stop from the view, a stop begun
 * by the recorder, or a cancel releases both. reset starts watching the phone call state so that a
 * ringing call cancels the recording, and destroy stops watching. setView must be called before
 * reset or any recording, since those steps use the view without a null check.
 */
package com.elvavo.elvavo.ui.channel.inputbar;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.elvavo.Log;
import com.elvavo.elvavo.call.CallUtils;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.MediaUtils;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.utils.audio.AudioPlayer;
import com.elvavo.elvavo.utils.audio.AudioRecorder;
import com.elvavo.elvavo.utils.audio.AudioRecorderAcc;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.welvetra.wispiapp.R;

import java.io.File;

/**
 * Handles state and logic of recording function
 */
public class InputBarImpl implements InputBar, RecordDelegate {
    private static final String TAG = InputBarImpl.class.getSimpleName();

    private BaseFragmentActivity activity = null;
    private ChannelRecordListener recordListener;

    InputBarView view = null;
    /**
     * Created lazily in startRecording and set back to null on release, so each recording gets a
     * fresh lock.
     */
    protected PowerManager.WakeLock wakeLock = null;

    private final AudioRecorderAcc recorder = new AudioRecorderAcc();
    /**
     * Gives a stop begun by the recorder itself the same finish path as a stop from the view.
     */
    private final AudioRecorder.OnStopRecordingListener stopListener = new AudioRecorder.OnStopRecordingListener() {
        @Override
        public void onRecordingStopped(File file) {
            finishRecording(file);
        }
    };

    /**
     * Only CALL_STATE_RINGING cancels; every call state is still passed on to the superclass.
     */
    private PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                onIncomingCall();
            }
            super.onCallStateChanged(state, incomingNumber);
        }

    };

    public InputBarImpl(BaseFragmentActivity activity) {
        attach(activity);
    }

    /**
     * The recorder is final, so attaching to another activity keeps the same recorder and stop
     * listener.
     */
    public void attach(BaseFragmentActivity activity) {
        this.activity = activity;
        recorder.setOnStopRecordingListener(stopListener);
    }

    /**
     * Links both ways: the view gets this object as its delegate, so its touches reach
     * tryStartRecording and the other delegate methods.
     */
    @Override
    public void setView(InputBarView view) {
        this.view = view;
        this.view.setDelegate(this);
    }

    @Override
    public void setRecordListener(ChannelRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void onIncomingCall() {
        cancelRecording();
    }

    @Override
    public void reset() {
        view.resetLayout();
        registerPhoneListener();
    }

    /**
     * A failure to get the service is only logged. With no activity or no service, a ringing call
     * does not cancel recording.
     */
    public void registerPhoneListener() {
        TelephonyManager tm = null;
        if (activity != null) {
            try {
                tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                Log.error(TAG, "Error on getting TelephonyManager");
            }
        }
        if (tm != null) {
            tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Listening with LISTEN_NONE ends call-state callbacks for this listener; nothing else is
     * released.
     */
    @Override
    public void destroy() {
        TelephonyManager tm = activity == null ? null : (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * The screen-bright wake lock keeps the screen on and is acquired without a timeout, so
     * releaseWakeLock must follow every successful start.
     */
    public void startRecording() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, InputBarImpl.class.getSimpleName());
        }
        wakeLock.acquire();

        view.startTimer();
    }

    public void releaseWakeLock() {
        view.stopTimer();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    //---------------------------------------------------------------------------
    // Implementation of RecordDelegate
    //---------------------------------------------------------------------------
    @Override
    public boolean tryStartRecording() {
        // Returns true only when the recorder reports SUCCESS. An ongoing call refuses at once
        // with no message, and any audio playing through AudioPlayer is stopped first.
        boolean result = false;
        if (CallUtils.isInCall()) {
            return result;
        }

        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().stop();
            Log.info(TAG, "Is playing another audio, will stop it");
        }

        switch (recorder.startRecording()) {
            case SUCCESS:
                //vibrate for indicating the starting of recording
                if (ConfigUtils.isVibrateOnAudioRecordBegin()) {
                    // A failed vibration is only logged and does not stop the recording from
                    // starting.
                    try {
                        Vibrator vb = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                        vb.vibrate(100);
                    } catch (Exception e) {
                        Log.warn(TAG, e.toString(), e);
                    }
                }

                // Runs only after the recorder has started, so a failed start never takes the wake
                // lock or starts the timer.
                startRecording();

                // publish to listener
                if (recordListener != null) {
                    recordListener.onRecordStarted();
                }

                result = true;

                break;
            // A missing SD card and every other failure code only show a toast, and result stays
            // false.
            case E_NOSDCARD:
                Toast.makeText(activity, R.string.account_not_find_sdcard,
                    Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(activity, R.string.AUDIO_RECORDER_FAILED,
                    Toast.LENGTH_LONG).show();
                break;
        }

        return result;
    }

    @Override
    public boolean tryStopRecording() {
        boolean result = false;
        // Returns false when the recorder is not recording, such as after cancelRecording has run.
        if (recorder.isRecording()) {
            File afterConvert = recorder.stopRecording();
            Log.info(TAG, "onReleaseRecordButton: " + (afterConvert == null ? "null" : afterConvert.getAbsolutePath()));
            finishRecording(afterConvert);

            result = true;
        }
        return result;
    }

    /**
     * The wake lock and timer are released first in every case, even with no listener. A result
     * counts only if the file is non-null and non-empty and the recorder's duration is at least
     * 1000 ms. Otherwise the file is deleted and a too-short toast is shown.
     */
    private void finishRecording(File result) {
        releaseWakeLock();

        if (recordListener != null) {
            if (result != null && result.length() > 0 && recorder.getDurationMillis() >= 1000) {
                long recordingDuration;
                MediaMetadataRetriever mmr = null;
                try {
                    mmr = MediaUtils.createRetriever(result.getPath());
                    // The metadata duration is in milliseconds, so "2350" gives 2350. A zero
                    // value, or a missing value that makes parseLong throw, falls back to the
                    // recorder's own duration.
                    recordingDuration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

                    if (recordingDuration == 0) {
                        recordingDuration = recorder.getDurationMillis();
                    }
                } catch (Exception e) {
                    recordingDuration = recorder.getDurationMillis();
                }
                // Runs after either branch of the try, so the retriever is also freed when
                // extraction failed.
                if (mmr != null) {
                    try {
                        mmr.release();
                    } catch (java.io.IOException ignored) {
                        // Nothing left to free.
                    }
                }

                recordListener.onRecordFinished(result, recordingDuration);
            } else {
                FileUtil.deleteFile(result);
                Toast.makeText(activity, R.string.AUDIO_TOO_SHORT,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Acts only while the recorder is recording. The partial file is deleted rather than
     * delivered, and the listener gets onRecordCancelled with no toast.
     */
    @Override
    public void cancelRecording() {
        if (recorder.isRecording()) {
            File afterConvert = recorder.stopRecording();
            boolean isTempFileDeleted = FileUtil.deleteFile(afterConvert);
            Log.info(TAG, "onReleaseRecordButtonOutSide: temp file " + (isTempFileDeleted ? "deleted" : "cannot be deleted"));
            releaseWakeLock();

            if (recordListener != null) {
                recordListener.onRecordCancelled();
            }
        }
    }

    @Override
    public void requestRecordPermission() {
        // Passes the RecordAudio action with request code 106; the activity handles the outcome.
        activity.requestPermissionAction(PermissionRequestAction.RecordAudio, 106);
    }

    @Override
    public boolean hasRecordPermission() {
        // Both of the first two permissions of the RecordAudio action must be granted. The action
        // must list at least two permissions, or the indexing throws.
        return ContextCompat.checkSelfPermission(
                activity,
                PermissionRequestAction.RecordAudio.getPermissions()[0])
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                        activity,
                        PermissionRequestAction.RecordAudio.getPermissions()[1])
                        == PackageManager.PERMISSION_GRANTED;
    }
}
