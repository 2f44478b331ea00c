/*
 * Connects an input bar view to a record listener and drives voice-note recording for it. The
 * Builder creates the instance, hands the view to the shared InputBarState, and registers this
 * object as the view's delegate. Mode and content calls are forwarded to that state, which shows,
 * hides, enables or selects the view's buttons. A recording starts through startRecording. It ends
 * either by releasing the button, which sends the file through handleRecordedFile to the listener,
 * or by releasing outside or cancelling, which deletes the file. After destroy the view, listener,
 * activity and state are all null, so no further call is expected.
 */
package com.elvavo.elvavo.im.ui.inputbar;

import android.Manifest;
import android.content.Context;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvavo.Log;
import com.elvavo.elvavo.call.CallUtils;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.mediaplayer.IMediaPlayer;
import com.elvavo.elvavo.mediaplayer.MediaPlayerHelper;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.audio.AudioPlayer;
import com.elvavo.elvavo.utils.audio.AudioRecorder;
import com.elvavo.elvavo.utils.audio.AudioRecorderAcc;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.welvetra.wispiapp.R;

import java.io.File;

/**
 * Handle the logic that related to input bar view.
 */
@Deprecated
public class InputBarImpl implements InputBar, RecordDelegate {

    private static final String LOG_TAG = "InputBarImpl";

    /**
     * Shared with the Builder, which gives it the view; destroy sets it to null.
     */
    InputBarState state; // only class in this package can access state's function

    InputBarView inputBarView;
    RecordListener recordListener;

    private MediaPlayerHelper.MediaPlayerCallback playerCallback;
    private BaseFragmentActivity activity;
    private final AudioRecorderAcc recorder;

    /**
     * Stays -1 until setPermissionRequestCode is called, and is passed unchanged to
     * requestPermissionAction.
     */
    private int permissionRequestCode = -1;
    private PowerManager.WakeLock wakeLock;

    /**
     * withView must run before any mode or content call, because InputBarState.updateView calls
     * methods on its view.
     */
    public static final class Builder {
        private final InputBarImpl impl;

        public Builder(BaseFragmentActivity activity) {
            impl = new InputBarImpl(activity);
        }

        /**
         * One view is wired three ways: into the state for button updates, into this field for
         * timer and editor calls, and as the target of delegate callbacks.
         */
        public Builder withView(InputBarView inputBarView) {
            impl.state.setView(inputBarView);
            impl.inputBarView = inputBarView;
            impl.inputBarView.setDelegate(impl);
            return this;
        }

        public Builder withListener(RecordListener listener) {
            impl.recordListener = listener;
            return this;
        }

        public InputBar build() {
            return impl;
        }
    }

    InputBarImpl(BaseFragmentActivity activity) {
        this.activity = activity;
        // The activity must also implement MediaPlayerCallback, or this cast throws
        // ClassCastException; stopOtherAudio uses it to pause the current player.
        playerCallback = (MediaPlayerHelper.MediaPlayerCallback)activity;

        recorder = new AudioRecorderAcc();
        state = new InputBarState();

        // When the recorder stops on its own, the file goes through the same short-or-empty check
        // as a button release.
        recorder.setOnStopRecordingListener(new AudioRecorder.OnStopRecordingListener() {
            @Override
            public void onRecordingStopped(File audioFile) {
                handleRecordedFile(audioFile);
            }
        });
    }

    @Override
    public void setEditMode() {
        state.setMode(InputBarState.InputBarMode.EDIT);
    }

    @Override
    public void setPopupMode() {
        state.setMode(InputBarState.InputBarMode.POPUP);
    }

    @Override
    public void setBroadcastMode() {
        state.setMode(InputBarState.InputBarMode.BROADCAST);
    }

    @Override
    public void showAcceptContent() {
        state.addContent(InputBarState.InputContent.ACCEPT);
    }

    @Override
    public void showLoading() { state.addContent(InputBarState.InputContent.LOADING); }

    @Override
    public void setAcceptEnabled(boolean value) {
        state.setContentEnabled(InputBarState.InputContent.ACCEPT, value);
    }

    @Override
    public void setEmojiSelected(boolean value) {
        state.setContentSelected(InputBarState.InputContent.EMOJI, value);
    }

    /**
     * Hiding SEND outside SMS mode works by adding RECORDING, which auto-hides, so addContent
     * first hides every other auto-hiding content. For example, in IM mode SEND is hidden and the
     * audio button is shown. In EDIT mode neither is supported, so nothing changes.
     */
    @Override
    public void setSendVisible(boolean value) {
        if (value) {
            state.addContent(InputBarState.InputContent.SEND); // show send button
        }
        else if (state.getMode() == InputBarState.InputBarMode.SMS) {
            state.removeContent(InputBarState.InputContent.SEND); // remove send button
        }
        else {
            // hide send button by add recordAudio content, it autoHide
            state.addContent(InputBarState.InputContent.RECORDING);
        }
    }

    @Override
    public void setAttachmentVisible(boolean value) {
        if (value)
            state.addContent(InputBarState.InputContent.ATTACHMENT);
        else
            state.removeContent(InputBarState.InputContent.ATTACHMENT);
    }

    @Override
    public boolean isEditMode() {
        return state.getMode() == InputBarState.InputBarMode.EDIT;
    }

    @Override
    public void setPermissionRequestCode(int permissionRequestCode) {
        this.permissionRequestCode = permissionRequestCode;
    }

    @Override
    public void cancelRecording() {
        Log.debug(LOG_TAG, "cancelRecording");
        releaseRecordingOutside();
    }

    @Override
    public void destroy() {
        Log.debug(LOG_TAG, "destroy");

        // Recording is released while inputBarView is still set, because releaseRecordingOutside
        // calls resetRecordPanel on it.
        releaseRecordingOutside();
        releaseWakeLock();
        activity = null;
        inputBarView.release();
        recordListener = null;
        inputBarView = null;

        state.clearView();
        state = null;
    }
    
    /* Audio recording functions */

    @Override
    public boolean startRecording() {
        // Cannot start recording during call
        if (CallUtils.isInCall()) {
            // Two call checks show different messages, and both refuse to record.
            Toast.makeText(activity, R.string.active_video_call_restriction_for_audio, Toast.LENGTH_SHORT).show();
            return false;
        } else if (CallUtils.isCallActive()) {
            Toast.makeText(activity, R.string.CALL_ACTIVE_RESTRICTION, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Video is paused and any playing audio is stopped before the recorder starts.
        stopOtherAudio();

        if (ConfigUtils.isVibrateOnAudioRecordBegin()) {
            try {
                ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
            } catch (Exception e) {
                Log.error(LOG_TAG, e.toString(), e);
            }
        }

        // Only SUCCESS returns true and starts the timer, wake lock and listener callback; any
        // other code shows a toast and returns false.
        AudioRecorder.AudioErrorCode result = recorder.startRecording();
        switch (result) {
            case SUCCESS:
                onRecordingStarted();
                return true;
            case E_NOSDCARD:
                Toast.makeText(activity, R.string.account_not_find_sdcard, Toast.LENGTH_LONG).show();
                return false;
            default:
                Toast.makeText(activity, R.string.AUDIO_RECORDER_FAILED, Toast.LENGTH_LONG).show();
                return false;
        }
    }

    /**
     * Stop other audios before recording, including video and audio playing
     */
    private void stopOtherAudio() {
        // Pause video playing
        IMediaPlayer player = playerCallback.getPlayer();
        if (player != null) {
            player.pause();
        }

        // stop audio playing
        AudioPlayer audioPlayer = AudioPlayer.getInstance();
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
            Log.debug(LOG_TAG, "Is playing another audio, will stop it");
        }
    }

    @Override
    public boolean releaseRecordingButton() {
        // Returns false when nothing is recording, so a second release does nothing.
        if (recorder.isRecording()) {
            File file = recorder.stopRecording();
            Log.debug(LOG_TAG, "onReleaseButton: " + (file==null?"null":file.getAbsolutePath()));

            handleRecordedFile(file);
            return true;
        }

        return false;
    }

    @Override
    public void releaseRecordingOutside() {
        if (recorder.isRecording()) {
            // The partial recording is deleted instead of delivered, and the panel is reset after
            // the timer and wake lock are released.
            boolean success = FileUtil.deleteFile(recorder.stopRecording());
            Log.debug(LOG_TAG, "onReleaseButtonOutSide: temp file " + (success?"deleted":"cannot be deleted"));

            onRecordingStopped();
            inputBarView.resetRecordPanel();
        }
    }

    @Override
    public void sendText(String text) {
        // Needs a non-null text because of trim(). The editor is cleared only for non-blank text,
        // but the listener below receives the text either way, blank included.
        if (!TextUtils.isEmpty(text.trim())) {
            inputBarView.setEditorText("");
        }

        // In SMS mode submitted text is treated as a search query instead of a message.
        if (state.getMode() == InputBarState.InputBarMode.SMS) {
            recordListener.onSearchRequested(text);
        } else {
            recordListener.onTextSubmitted(text);
        }
    }

    /**
     * Emoji clicks report onPanelShown to the listener.
     */
    @Override
    public void onEmojiClick() { recordListener.onPanelShown(); }

    /**
     * Attachment clicks report onPanelHidden to the listener.
     */
    @Override
    public void onAttachmentClick() { recordListener.onPanelHidden(); }

    @Override
    public void onGifClick() { recordListener.onGifClicked(); }

    @Override
    public void requestRecordPermission() {
        activity.requestPermissionAction(PermissionRequestAction.RecordAudio, permissionRequestCode);
    }

    @Override
    public boolean hasRecordPermission() {
        return activity.hasAllPermissions(PermissionRequestAction.RecordAudio);
    }

    @Override
    public void showRecordPermissionDenied(boolean value) {
        // The dialog appears only when the permission is reported as not granted.
        if (!value) {
            ElvavoDialogFactory.getInstance().showPermissionRequestDialog(activity, Manifest.permission.RECORD_AUDIO);
        }
    }

    private void onRecordingStarted() {
        acquireWakeLock();
        inputBarView.startTimer();
        recordListener.onRecordingStarted();
    }

    private void acquireWakeLock() {
        // The lock is created only when missing, and releaseWakeLock resets it to null, so each
        // recording gets a fresh full wake lock that is held until the recording stops.
        if (wakeLock == null) {
            wakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).
                    newWakeLock(PowerManager.FULL_WAKE_LOCK, InputBarImpl.class.getSimpleName());
        }
        wakeLock.acquire();
    }

    private void onRecordingStopped() {
        inputBarView.stopTimer();
        releaseWakeLock();
        // The listener may already be null after destroy.
        if (recordListener != null) {
            recordListener.onRecordingPaused();
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void handleRecordedFile(File file) {
        // The timer and wake lock are stopped before the file is judged, so a rejected recording
        // also ends the recording state.
        onRecordingStopped();

        if (recordListener != null) {
            // A recording shorter than one second is rejected. For example, 800 ms gives a deleted
            // file and a toast, while a non-empty 1500 ms file reaches onRecordingFinished(file,
            // 1500). The duration is read from the recorder after it stops.
            if (file == null || file.length() <= 0 || recorder.getDurationMillis() < 1000) { // recording empty or too short
                FileUtil.deleteFile(file);
                Toast.makeText(activity, R.string.AUDIO_TOO_SHORT, Toast.LENGTH_SHORT).show();

                return;
            }

            long duration = recorder.getDurationMillis();

            recordListener.onRecordingFinished(file, duration);
        }
    }
}
