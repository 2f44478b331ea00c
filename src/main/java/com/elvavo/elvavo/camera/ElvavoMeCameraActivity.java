/*
 * Shows the user's current profile video, records a new one as a series of press-and-hold clips,
 * joins the clips into one file and uploads it, or accepts an MP4 picked from the gallery instead.
 * One ActivityUIState field selects the whole screen, and each setState method switches the
 * controls, the preview surface, the video view and the options menu together. onResume picks the
 * state again from the conversion or upload status, the compiled file and the saved clip stack.
 * Each hold of the record button prepares a MediaRecorder into a new cache file and pushes a
 * RecordSample; releasing it stops the recorder and keeps or drops that clip. Finishing hands the
 * sample stack to a ConversionTask on a thread pool, and its output file becomes compiledVideoFile
 * for preview and upload.
 */
package com.elvavo.elvavo.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.call.CallUtils;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.activity.ProfileImagePreviewActivity;
import com.elvavo.elvavo.imageeditor.PickMediaDialog;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.utils.FileProvider;
import com.elvavo.elvavo.utils.FileUriUtils;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.IntentManager;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories;
import com.elvavo.elvavo.utils.cache.MediaCache;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.elvavo.elvavo.widget.SquareRelativeLayout;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import com.elvavo.database.ElvavoDatabase$User;

/**
 * Listens to clicks on the camera, flash and three bottom buttons, to touches on the record
 * button, and receives the fetched profile video through the ElvavoMediaUtil callback.
 */
public class ElvavoMeCameraActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener, ElvavoMediaUtil.MediaUtilCallback {
    private static final String TAG = "ElvavoMeCameraActivity";

    /**
     * Static so emergencyReleaseCamera can stop and release it without an activity instance.
     * openCamera replaces it, and onPause releases it and sets it to null.
     */
    private static Camera camera;
    VideoView videoView;
    ProgressDialog compilationDialog;
    ProgressDialog uploadDialog;
    /**
     * Index passed to Camera.open; toggleCamera advances it modulo the camera count, and
     * openCamera falls back to 0 when the index is out of range.
     */
    int currentCameraId = 0;
    /**
     * Set when the user enters recording and cleared by setStatePlayElvavoMe; onResume reopens the
     * camera only when it is true, and openCamera clears it when permission is missing or the open
     * fails.
     */
    boolean cameraOpened;
    /**
     * Passed to PictureCameraHelper.getDisplayOrientation when a recorder is prepared; set in
     * onCreate and openCamera, and kept current by orientationListener while it is enabled.
     */
    int displayRotation = 0;
    /**
     * Wall-clock time in ms at which the current clip's recorder finished preparing, or -1 before
     * any clip. pauseVideoCapture measures the clip length from it, and the duration helpers
     * receive it together with the sample stack.
     */
    long recordStartTime = -1;
    /**
     * Raised by pauseVideoCapture when it refuses a non-forced pause because the clip is still
     * under 1200 ms; cleared once a pause goes through.
     */
    boolean pausePending = false;
    /**
     * Raised by stopAndCompileVideo when its pause was refused for the same reason; cleared once
     * the stop proceeds.
     */
    boolean stopPending = false;
    /**
     * Fetch results from onElvavoMeReady and onElvavoMeFailed are posted as messages through this
     * handler rather than handled inside the callbacks.
     */
    Handler handler = new ElvavoMeCameraActivity$MHandler(this);
    /**
     * Starts in PLAY_ELVAVO_ME, so onResume does not refetch when onCreate has already shown the
     * play screen.
     */
    ElvavoMeCameraActivity$ActivityUIState uiState = ElvavoMeCameraActivity$ActivityUIState.PLAY_ELVAVO_ME;
    Button recordButton;
    Button leftButton;
    Button centerButton;
    SquareRelativeLayout squareLayout;
    private ImageButton toggleCameraButton;
    private ImageButton toggleFlashButton;
    /**
     * Read from the "startCameraActivityExtra" intent extra; it chooses the first screen in
     * onCreate, the action bar title, and whether a cancel confirmation closes the activity.
     */
    VideoCameraHelper.Type mode;
    private Button rightButton;
    private LinearLayout controlsLayout;
    public TextView createTextView;
    private CameraPreview cameraPreview;
    private ViewGroup previewContainer;
    private ProgressBar progressBar;
    private IElvavoConnect elvavoConnect;

    private boolean cameraToggleSupported;
    private boolean hasFlash;
    /**
     * True when the open camera faces back and the device has a flash.
     */
    private boolean backCameraFlash;
    /**
     * Changed by setFlashMode only after setParameters succeeds, so it follows the last flash mode
     * the camera accepted.
     */
    private boolean flashOn = false; // Default flash state.

    /**
     * True between a successful mediaRecorder.start and a successful stop.
     */
    private boolean recording;

    private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private VideoCameraHelper cameraHelper;
    private Camera.Parameters cameraParameters;
    /**
     * Started when a clip begins recording and stopped when it is paused; onTouch forwards the
     * record button's down and up events to it.
     */
    private ElvavoMeCameraActivity$MCountDownTimer countdownTimer = new ElvavoMeCameraActivity$MCountDownTimer(this, 33L, 16L);
    private OrientationEventListener orientationListener = null;
    /**
     * Clips of the recording in progress, oldest at the bottom. prepareMediaRecorder pushes one
     * per hold, pauseVideoCapture pops the newest if it failed or is too short, and
     * deleteTemporaryFiles clears them all. The stack is saved as a Parcelable array across
     * recreation.
     */
    private Stack<RecordSample> recordSamples = new Stack<>();
    /**
     * The single file to preview and upload: either the conversion output or a picked gallery
     * video. When non-null, onResume returns to the preview, and deleteFiles never deletes it.
     */
    private File compiledVideoFile;
    private MediaRecorder mediaRecorder;
    private int orientationHint;
    private ElvavoMeCameraActivity$MMediaRecorderCallbacks recorderCallbacks = new ElvavoMeCameraActivity$MMediaRecorderCallbacks(this);
    private Menu optionsMenu;
    private Dialog alertDialog;
    private ElvavoMeCameraActivity$MediaPlayerCallbacks mediaPlayerCallbacks;
    /**
     * Uri of the video last shown. startVideoPlayback also stores it in PrefStore, and onResume
     * restores it from there only while the file still exists.
     */
    private Uri videoUri;

    /**
     * Written by the fetch callbacks and read when the fetch is retried.
     */
    volatile boolean defaultElvavoMe = false;
    /**
     * True from onSaveInstanceState until the next onPostResume.
     */
    boolean stateSaved = false;
    /**
     * Counts failed fetches while the play screen is shown; onElvavoMeReady resets it to 0.
     */
    private int fetchRetries = 0;
    static String getLogTag() {
        return TAG;
    }

    /**
     * Catches and logs a failure of each step, so release is still attempted when stopPreview
     * throws. Setting the field to null makes later calls do nothing; startVideoCapture calls this
     * when the recorder cannot start.
     */
    public static void emergencyReleaseCamera() {
        Log.info(TAG, "EmergencyCameraRelease");

        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception ex) {
                Log.error(TAG, ex.toString());
            }

            try {
                camera.release();
            } catch (RuntimeException ex) {
                Log.error(TAG, ex.toString());
            }
            camera = null;
        }
    }

    /**
     * Set when the matching result dialog is shown; onSaveInstanceState turns these flags into
     * event code 1 or 2 so the dialog can be shown again after recreation.
     */
    boolean uploadCompleted = false;
    boolean uploadFailed = false;

    /**
     * Registered on a local broadcast in onCreate and unregistered in onDestroy. When camera
     * permission is granted it opens the current camera; otherwise it finishes, since this screen
     * cannot work without the camera.
     */
    private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // route the permission result to the activity
            if (hasAllPermissions(PermissionRequestAction.UseCamera)) {
                openCamera(currentCameraId);
            } else {
                finish();
            }
        }
    };

    /** Logs what the conversion wrote: size and length of the video file. */
    static void logVideoFile(ElvavoMeCameraActivity activity, String path) {
        // Duration is read only when the file exists, and the UI state is printed so the log shows
        // which screen was up.
        File file = new File(path);
        Log.debug(TAG, "video file " + path + " exists=" + file.exists() + " bytes=" + file.length()
                + (file.exists() ? " seconds=" + VideoCameraHelper.getVideoDuration(path) : "")
                + " state=" + activity.uiState);
    }

    /**
     * Returns the frame at time 0. A missing file is only logged, and the caller gets whatever
     * setDataSource throws. The retriever is released in finally, so it is freed on both the
     * normal and the error path.
     */
    static Bitmap extractThumbnail(String videoPath) {
        Log.info(TAG, "Extract thumbnail " + videoPath);

        File videoFile = new File(videoPath);
        if(!videoFile.exists()){
            Log.wtf(TAG, "ass");
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime(0);
        } finally {
            releaseRetriever(retriever);
        }
    }

    /**
     * Release failures are logged and not rethrown, so a call from a finally block cannot replace
     * the caller's result or exception.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException ex) {
            Log.error(TAG, ex.toString());
        }
    }


    /**
     * Makes a text-only "from gallery" button with no background and white text; used for the
     * center button on the play screen and for the left button after a delete.
     */
    static void showGalleryButton(Button button) {
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.from_gallery);
        button.setBackgroundResource(0);
        button.setTextColor(Color.WHITE);
    }

    /**
     * Handles the gallery pick that showPickVideoFromGallery starts with request code 100. A video
     * is accepted only if it resolves to a file path, reports MIME type video/mp4, passes
     * isFileSizeOk and has a duration above 0 and at most 6000 ms. It then becomes
     * compiledVideoFile, and the center button turns into reset. Any non-OK result in GALLERY mode
     * finishes the activity, because onCreate set up nothing else in that mode.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // An OK result without data is ignored silently.
                if (data == null) {
                    return;
                }
                Uri selectedVideoUri = data.getData();
                String videoPath = FileUriUtils.getPathFromUri(this, selectedVideoUri);

                // The path lookup may fail for content that is not backed by a file; the user gets
                // an alert and nothing changes.
                if (Strings.isNullOrEmpty(videoPath)) {
                    Log.error(TAG, " couldn't receive real path for " + selectedVideoUri);
                    showAlert("Upload fails", "can't find Real Path From URI!");
                    return;
                }

                // Extraction errors are only logged. mimeType then stays null and the
                // unsupported-format alert below is shown.
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                String mimeType = null;
                try {
                    mediaMetadataRetriever.setDataSource(videoPath);
                    mimeType = mediaMetadataRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                } catch (IllegalArgumentException illArg) {
                    Log.error(illArg.toString());
                } catch (RuntimeException runErr) {
                    Log.error(" extract metadata for " + videoPath + "; error = " + runErr.toString());
                }


                if (mimeType != null && "video/mp4".equals(mimeType)) {

                    File file = new File(videoPath);
                    // isFileSizeOk shows its own alert; the retriever is released here because
                    // this early return skips the release below.
                    if (!isFileSizeOk(file)) {
                        releaseRetriever(mediaMetadataRetriever);
                        return;
                    }

                    // The duration is read before release, because the retriever cannot be used
                    // after it is released.
                    String time = mediaMetadataRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    try {
                        mediaMetadataRetriever.release();
                    } catch (IOException ex) {
                        Log.error(TAG, ex.toString());
                    }
                    if (time != null) {
                        long timeInmillisec = Long.parseLong(time);
                        if (timeInmillisec > 0) {
                            // Example: a 7000 ms clip gets the over-duration alert, a 4500 ms clip
                            // is accepted, and a missing or 0 duration gets the unsupported-format
                            // alert.
                            if (timeInmillisec > 6000)
                                showAlert(getString(R.string.UPLOAD_VIDEO),
                                        getString(R.string.UPLOAD_VIDEO_OVER_DURATION));
                            else {


                                // The picked file itself becomes the upload source; nothing is
                                // copied into the temp folder.
                                compiledVideoFile = file;

                                leftButton.setVisibility(View.GONE);
                                rightButton.setVisibility(View.GONE);
                                recordButton.setVisibility(View.GONE);
                                centerButton.setVisibility(View.VISIBLE);
                                showResetButton(centerButton);
                            }

                        } else
                            showAlert(getString(R.string.UPLOAD_VIDEO),
                                    getString(R.string.UPLOAD_VIDEO_FORMAT_NOT_SUPPORT));

                    } else
                        showAlert(getString(R.string.UPLOAD_VIDEO),
                                getString(R.string.UPLOAD_VIDEO_FORMAT_NOT_SUPPORT));

                } else {
                    releaseRetriever(mediaMetadataRetriever);
                    showAlert(getString(R.string.UPLOAD_VIDEO),
                            getString(R.string.UPLOAD_VIDEO_FORMAT_NOT_SUPPORT));
                }
            }

        } else {
            // Only GALLERY mode closes on a cancelled pick; in other modes the user stays on the
            // current screen.
            if (mode == VideoCameraHelper.Type.GALLERY) {
                finish();
            }
        }
    }
    // /////////////////////////////////////////////////////////////////////////
    // ACTION BAR MENU HANDLING
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        Log.info(TAG, "onCreateOptionsMenu");
        boolean isDurationOk = false;

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);

            if (mode == VideoCameraHelper.Type.RECORD) {
                if (uiState == ElvavoMeCameraActivity$ActivityUIState.PREVIEW_BEFORE_UPLOAD) {
                    actionBar.setTitle(R.string.ss_preview);
                } else {
                    actionBar.setTitle(R.string.record_video_title);
                }
            } else if (mode == VideoCameraHelper.Type.GALLERY) {
                actionBar.setTitle(R.string.ss_preview);
            } else if (mode == VideoCameraHelper.Type.DEFAULT) {
                actionBar.setTitle(R.string.maaiime);
            } else if (uiState == ElvavoMeCameraActivity$ActivityUIState.PAUSED_RECORDING || uiState == ElvavoMeCameraActivity$ActivityUIState.LIVE_RECORDING) {
                actionBar.setTitle(R.string.record_video_title);
            } else {
                actionBar.setTitle("");
            }

            // The bottom controls are hidden on the play screen and shown in every other state.
            if (uiState == ElvavoMeCameraActivity$ActivityUIState.PLAY_ELVAVO_ME) {
                controlsLayout.setVisibility(View.INVISIBLE);
            } else {
                controlsLayout.setVisibility(View.VISIBLE);
            }

            // A compiled file takes precedence: its length comes from the VideoView, which reports
            // no positive duration before it is prepared. Otherwise the clip total is used.
            // Example: clips totalling 1800 ms leave done disabled, and 2500 ms enables it.
            if (compiledVideoFile != null || recordSamples.size() > 0) {
                if (compiledVideoFile != null && videoView != null) {
                    isDurationOk = videoView.getDuration() > 2 * 1000;
                    Log.info(TAG, "mVideoView getDuration = " + videoView.getDuration());
                } else if (recordSamples.size() > 0) {
                    isDurationOk = getTotalRequestedRecordLength() > 2 * 1000;
                    Log.info(TAG, "getTotalRequestedRecordLength = " + getTotalRequestedRecordLength());
                }
            }

            Log.info(TAG, "isDurationOk = " + isDurationOk);
            Log.info(TAG, "mActivityUIState = " + uiState);

            MenuItem doneButton = menu.add(0, 1120, 0, R.string.DONE);
            doneButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            if (ElvavoMeCameraActivity$ActivityUIState.PLAY_ELVAVO_ME == uiState) {
                doneButton.setIcon(R.drawable.profile_edit_white);
                doneButton.setEnabled(true);
            } else if (isDurationOk) {
                doneButton.setIcon(R.drawable.ic_check_white_24dp);
                doneButton.setEnabled(true);
            } else {
                doneButton.setIcon(R.drawable.ic_menu_check);
                doneButton.setEnabled(false);
            }
            // Done is hidden only during COMPILATION_IN_PROGRESS and UPLOAD_IN_PROGRESS, so the
            // user cannot act while a background task runs.
            doneButton.setVisible(uiState == ElvavoMeCameraActivity$ActivityUIState.PLAY_ELVAVO_ME ||
                    uiState == ElvavoMeCameraActivity$ActivityUIState.PREVIEW_BEFORE_UPLOAD ||
                    uiState == ElvavoMeCameraActivity$ActivityUIState.PAUSED_RECORDING ||
                    uiState == ElvavoMeCameraActivity$ActivityUIState.UPLOADED ||
                    uiState == ElvavoMeCameraActivity$ActivityUIState.LIVE_RECORDING);

            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.info(TAG, "onOptionsItemSelected");
        // Handle presses on the action bar items
        switch (item.getItemId()) {
        case 1120:				// DONE Pressed
            switch (uiState) {
            case PLAY_ELVAVO_ME: {
                ElvavoMediaUtil.ElvavoMeState elvavoMeState = ElvavoMediaUtil.getInstance().getElvavoMeState(ElvavoDatabase$User.currentUser.getString());
                // The picker's flag is true when the user has their own video, which is the same
                // PENDING_NO/SYNCED_NO test that enables the delete button.
                PickMediaDialog.show2(this, elvavoMeState != ElvavoMediaUtil.ElvavoMeState.PENDING_NO
                                                && elvavoMeState != ElvavoMediaUtil.ElvavoMeState.SYNCED_NO,
                                        ProfileImagePreviewActivity.PreviewTarget.PROFILE_COVER_VIDEO,
                                        new ElvavoMeCameraActivity$PickMediaCallback(this));
                return true;
            }
            case PREVIEW_BEFORE_UPLOAD:
                Analytics.logEvent(EventCategories.ElvavoMe.Single.save);
                uploadElvavoMe();
                return true;

            case PAUSED_RECORDING:
                Analytics.logEvent(EventCategories.ElvavoMe.Single.done);
                onCompletePressed();
                break;

            case LIVE_RECORDING:
                Analytics.logEvent(EventCategories.ElvavoMe.Single.done);
                onCompletePressed();
                break;

            case UPLOADED:
                setResult(RESULT_OK, new Intent());
                finish();
                return true;

            } // switch
            break;

        case android.R.id.home:
            onBackPressed();
            return true;

        default:
            return false;

        }

        return false;
    }

    @Override
    public void onBackPressed() {
        Log.info(TAG, "onBackPressed");

        switch (uiState) {
            case PLAY_ELVAVO_ME:
                super.onBackPressed();
                break;

            case PREVIEW_BEFORE_UPLOAD:
                showCancelConfirm(mode != VideoCameraHelper.Type.DEFAULT);
                break;

            case LIVE_RECORDING:
                // Example: back at 6500 ms of total recording stops and compiles; back at 3000 ms
                // only pauses the clip, and that pause is refused if the clip is under 1200 ms.
                if (getTotalRequestedRecordLength() > 6000) {
                    Log.info(TAG, "onBackPressed calling stopVideoCapture");
                    stopAndCompileVideo();
                } else {
                    Log.info(TAG, "onBackPressed calling pauseVideoCapture");
                    pauseVideoCapture(false);
                }
                break;

            case PAUSED_RECORDING:
                showCancelConfirm(mode != VideoCameraHelper.Type.DEFAULT);
                break;

            case UPLOADED:
                super.onBackPressed();
                break;
        }
    }


    // /////////////////////////////////////////////////////////////////////////
    // BUTTON HANDLING
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.record_btn) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                if (CallUtils.isInCall())
                    showCallRestrictionDialog(true);
                else if (CallUtils.isCallActive())
                    showCallRestrictionDialog(false);
                else {
                    if (startVideoCapture()) {
                        Analytics.logEvent(EventCategories.ElvavoMe.Single.recordButton);
                        countdownTimer.onButtonDown();
                    }
                }
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                // Not forced, so a clip under 1200 ms keeps recording and pausePending stays
                // raised.
                pauseVideoCapture(false);
                countdownTimer.onButtonUp();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        final int i = v.getId();

        if (i == R.id.toggle_camera) {
            v.requestLayout();
            v.invalidate();
            toggleCamera();

        } else if (i == R.id.toggle_flash) {
            v.requestLayout();
            v.invalidate();
            toggleFlash();

        } else if (i == R.id.button_left) {
            switch (uiState) {
                case PLAY_ELVAVO_ME:
                    // Delete ElvavoMe.
                    onLeftButtonClicked();

                    break;

                // A paused recording and the preview share the cancel confirmation; the left
                // button does nothing in other states.
                case PAUSED_RECORDING:
                case PREVIEW_BEFORE_UPLOAD:
                    showCancelConfirm((mode != VideoCameraHelper.Type.DEFAULT));
                    break;

            }
        } else if (i == R.id.button_right) {
            Log.verbose(TAG, "activity state = " + uiState);
            // The right button starts recording only from the play screen.
            if (uiState == ElvavoMeCameraActivity$ActivityUIState.PLAY_ELVAVO_ME) {
                // Launch up the recording sequence of events.
                setStateRecordReady();
            }
        } else if (i == R.id.button_center) {
            Log.verbose(TAG, "activity state = " + uiState);
            // Forgetting the shown Uri makes a later return to the play screen fetch the profile
            // video again instead of replaying a local file. The Uri is kept once an upload has
            // started.
            if (uiState != ElvavoMeCameraActivity$ActivityUIState.UPLOADED && uiState !=  ElvavoMeCameraActivity$ActivityUIState.UPLOAD_IN_PROGRESS) {
                videoUri = null;
            }
            onCenterButtonClicked();
        }
    }

    /**
     * Asks for delete confirmation only when the user has their own video and the button is
     * enabled. In DELETE mode onCreate calls this directly.
     */
    final void onLeftButtonClicked() {

        ElvavoMediaUtil.ElvavoMeState elvavoMeState = ElvavoMediaUtil.getInstance().getElvavoMeState(ElvavoDatabase$User.currentUser.getString());
        if(elvavoMeState != ElvavoMediaUtil.ElvavoMeState.PENDING_NO
                                && elvavoMeState != ElvavoMediaUtil.ElvavoMeState.SYNCED_NO
                                && leftButton.isEnabled()) {
            showDeleteConfirm();
        }
    }

    /**
     * The center button means reset in the preview and uploaded states, and "from gallery"
     * everywhere else. After an upload, reset first asks elvavoConnect to delete the server copy.
     */
    final void onCenterButtonClicked() {
        if ((uiState == ElvavoMeCameraActivity$ActivityUIState.PREVIEW_BEFORE_UPLOAD
                     || uiState == ElvavoMeCameraActivity$ActivityUIState.UPLOADED)) {
            Analytics.logEvent(EventCategories.ElvavoMe.Single.retake);
            if (uiState == ElvavoMeCameraActivity$ActivityUIState.UPLOADED) {
                elvavoConnect.deleteProfileVideo(new ElvavoMeCameraActivity$DeleteProgressListener(this));
            }
            onResetPressed();
        } else {
            showPickVideoFromGallery();
        }
    }

    /**
     * Moves from the play screen into recording. cameraOpened is set first so onResume reopens the
     * camera after a pause. onCreatePressed then clears old clips and enters PAUSED_RECORDING,
     * unless a call blocks it.
     */
    final void setStateRecordReady() {
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        centerButton.setVisibility(View.INVISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        squareLayout.setBackground(null);

        Analytics.logEvent(EventCategories.ElvavoMe.Single.create);

        cameraOpened = true;
        openCamera(currentCameraId);
        onCreatePressed();
    }


    @Override
    public void onElvavoMeReady(Uri videoUri, boolean isDefaultElvavoMe) {
        Log.info(TAG, "onVideoFetchComplete");
        Log.info(TAG, "onVideoFetchComplete " + videoUri + " isDefaultElvavoMe =" + isDefaultElvavoMe);

        fetchRetries = 0;
        defaultElvavoMe = isDefaultElvavoMe;

        Message msg = handler.obtainMessage(ElvavoMeCameraActivity$MHandlerEnum.ON_VIDEO_FILE_READY.ordinal());

        if (videoUri != null) {
            this.videoUri = videoUri;
            msg.obj = videoUri;
            handler.sendMessage(msg);
        }
    }


    @Override
    public void onElvavoMeFailed(boolean isDefaultElvavoMe) {
        Log.error(TAG, "onVideoFetchFailure");

        defaultElvavoMe = isDefaultElvavoMe;

        if (uiState == ElvavoMeCameraActivity$ActivityUIState.PLAY_ELVAVO_ME) {
            fetchRetries++;

            if (fetchRetries < 3) {
                handler.sendEmptyMessage(ElvavoMeCameraActivity$MHandlerEnum.MAAIIME_RETRY_FOR_FAILED_FETCH.ordinal());
            } else {
                handler.sendEmptyMessage(ElvavoMeCameraActivity$MHandlerEnum.SHOW_FETCH_FAILED.ordinal());
            }
        }
    }


    // /////////////////////////////////////////////////////////////////////////
    // ACTIVITY LIFECYCLE MANAGEMENT
    // /////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        elvavoConnect = ApplicationClass.getInstance().getElvavoConnect();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        final int displayWidth = size.x;
        final int displayHeight = size.y;

        final float displayHWRatio = (float) displayHeight / displayWidth;
        final float density = getResources().getDisplayMetrics().density;
        // Height left below a square the width of the display.
        final int freeVerticalSpace = displayHeight - displayWidth;
        final View mainLayout;
        boolean isVeryShort = false;

        mainLayout = LayoutInflater.from(this).inflate(R.layout.maaiime_camera_layout, null);

        Log.info(TAG, "isVeryShort display == " + isVeryShort);

        final Toolbar toolbar = (Toolbar) mainLayout.findViewById(R.id.actionbar_toolbar);
        if (toolbar != null) {
            //noinspection deprecation
            toolbar.setBackgroundColor(getResources().getColor(R.color.elvavo_me_camera_toolbar_bg));
            setSupportActionBar(toolbar);
        }

        // The toolbar was just set as the action bar and has not been laid out yet, so
        // getActionBarHeight normally falls back to the theme size here.
        final int actionBarHeight = getActionBarHeight();
        final int statusBarHeight = getStatusBarHeight();
        Log.info(TAG, String.format(Locale.getDefault(), "<_Layout> ActionBarHeight=%d StatusBarHeight=%d ", actionBarHeight, statusBarHeight));

        final int androidDecor = actionBarHeight + statusBarHeight;
        final int calculatedDeficit;
        // Subtracts 110 dp, rounded to pixels, and the bar heights. Example: 1080x1920 at density
        // 3 gives 840 free, 110 dp = 330 px and bars of 168+72, so the deficit is 270 and the
        // screen is not short.
        calculatedDeficit = freeVerticalSpace - (int) (110 * density + 0.5) - androidDecor;

        Log.info(TAG, String.format(Locale.getDefault(), "<_Layout> Width=%d Height=%d aspectRatio=%f freeVerticalSpace=%d androidDecor=%d deficit=%d", displayWidth, displayHeight, displayHWRatio, freeVerticalSpace,
                androidDecor, calculatedDeficit));

        // The screen counts as very short only when it misses by less than 20 dp. Example: at
        // density 2, (int)(-40 + 0.5) truncates to -39, so deficits from -39 to -1 qualify.
        isVeryShort = calculatedDeficit >= (int) (-20 * density + 0.5) && calculatedDeficit < 0;

        setContentView(mainLayout);

        previewContainer = (ViewGroup) findViewById(R.id.camera_preview);
        progressBar = (ProgressBar) findViewById(R.id.camera_progressbar);
        videoView = (VideoView) findViewById(R.id.video_preview_player);
        centerButton = (Button) findViewById(R.id.button_center);
        toggleCameraButton = (ImageButton) findViewById(R.id.toggle_camera);
        toggleFlashButton = (ImageButton) findViewById(R.id.toggle_flash);
        leftButton = (Button) findViewById(R.id.button_left);
        rightButton = (Button) findViewById(R.id.button_right);
        recordButton = (Button) findViewById(R.id.record_btn);
        controlsLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        createTextView = (TextView) findViewById(R.id.create_text);
        squareLayout = (SquareRelativeLayout) findViewById(R.id.square_relative_layout);

        // On a very short screen the progress bar and center button lose their margins to win back
        // those few pixels.
        if (isVeryShort) {
            final ViewGroup.MarginLayoutParams progressLayoutParams = (ViewGroup.MarginLayoutParams) progressBar.getLayoutParams();
            progressLayoutParams.setMargins(0, 0, 0, 0);
            final ViewGroup.MarginLayoutParams centerButtonLayoutParams = (ViewGroup.MarginLayoutParams) centerButton.getLayoutParams();
            centerButtonLayoutParams.setMargins(0, 0, 0, 0);
        }

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            Log.info(TAG, "Camera Flash Supported");
            this.hasFlash = true;
        } else {
            Log.info(TAG, "Camera Flash NOT Supported");
            this.hasFlash = false;
        }

        // The toggle is shown only when there is more than one camera; toggleCamera cycles through
        // all of them.
        if (Camera.getNumberOfCameras() > 1) {
            Log.info(TAG, "Toggle Camera Supported");
            cameraToggleSupported = true;
            toggleCameraButton.setVisibility(View.VISIBLE);
        } else {
            Log.info(TAG, "Toggle Camera NOT Supported");
            cameraToggleSupported = false;
            toggleCameraButton.setVisibility(View.GONE);
        }

        // updateProgress writes a percentage into this bar.
        progressBar.setMax(100);

        mediaPlayerCallbacks = new ElvavoMeCameraActivity$MediaPlayerCallbacks(this);
        videoView.setOnPreparedListener(mediaPlayerCallbacks);
        videoView.setOnCompletionListener(mediaPlayerCallbacks);
        videoView.setOnErrorListener(mediaPlayerCallbacks);
        videoView.setOnClickListener(this);
        toggleCameraButton.setOnClickListener(this);
        toggleFlashButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        centerButton.setOnClickListener(this);
        recordButton.setOnTouchListener(this);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE, which turns the CENTER_IN_PARENT rule on.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        cameraPreview = new CameraPreview(this, false);
        // Index 0 draws the preview beneath the container's other children.
        previewContainer.addView(cameraPreview, 0, layoutParams);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displayRotation = windowManager.getDefaultDisplay().getRotation();
        displayRotation = Math.round(displayRotation / 90f) * 90; // normalize

        // init listener
        orientationListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int orientation) {

                if (orientation != ORIENTATION_UNKNOWN) {
                    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    int newRotation = Math.round(windowManager.getDefaultDisplay().getRotation() / 90f) * 90;
                    if (displayRotation != newRotation) {
                        Log.info(TAG, "Display Rotation Changed. New Value = " + newRotation + " degrees");
                        displayRotation = newRotation;
                    }
                }
            }
        };

        // now display right screen
        mode = (VideoCameraHelper.Type) getIntent().getSerializableExtra("startCameraActivityExtra");

        switch (mode) {
            case RECORD:
                setStateRecordReady();
                break;
            case GALLERY:
                showPickVideoFromGallery();
                break;
            case DEFAULT:
                setStatePlayElvavoMe();
                break;
            // DELETE shows the play screen and asks for delete confirmation at once.
            case DELETE:
                setStatePlayElvavoMe();
                onLeftButtonClicked();
                break;
        }

        // register permission result
        LocalBroadcastManager.getInstance(this).registerReceiver(permissionReceiver, new IntentFilter("com.elvavo.elvavo.broadcast.permission_result"));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.info(TAG, "onRestoreInstanceState");
        if (savedInstanceState != null) {
            Log.info(TAG, "resuming from savedInstanceState");

            // -1 means preferences hold no missed event.
            int importantEventMissed = PrefStore.getIntOrDefault("com.elvavo.elvavo.MaaiimeCameraActivity.important_event_missed", -1);


            if (importantEventMissed == -1) {
                importantEventMissed = savedInstanceState.getInt("com.elvavo.elvavo.MaaiimeCameraActivity.important_event_missed");

                if (importantEventMissed > 0) {
                    Log.info(TAG, "displaying dialog from savedInstanceState");
                }
            } else {
                Log.info(TAG, "displaying dialog from SharedPreferences");
            }

            if (importantEventMissed > 0) {
                Log.info(TAG, "missed an importatnt EVENT!!");

                if (importantEventMissed == 1) {
                    showUploadComplete();
                } else if (importantEventMissed == 2) {
                    showUploadFailed();
                }

                // Reset only after a dialog was shown, so the event is not shown twice.
                PrefStore.putInt("com.elvavo.elvavo.MaaiimeCameraActivity.important_event_missed", -1);
            }

            // Samples are appended in saved order, which keeps the oldest clip at the bottom of
            // the stack.
            Parcelable[] parcelables = savedInstanceState.getParcelableArray("SIS_RECORD_COLLECTION");
            if (parcelables != null) {
                for (Parcelable parcelable : parcelables) {
                    recordSamples.add((RecordSample) parcelable);
                }
            }

            String str = savedInstanceState.getString("SIS_TEMP_COMPILED_VIDEO");
            if (str != null) {
                compiledVideoFile = new File(str);
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        Log.info(TAG, "onResume");
        super.onResume();

        if (VideoCameraHelper.isSamsungGtN7000Legacy()) {
            showUnsupportedDevice();
            return;
        }

        String stored = PrefStore.getStringOrDefault("com.elvavo.profile.caller.id.uri", (String) null);
        videoUri = parseStoredUri(stored);

        orientationListener.enable();
        if (cameraOpened) {
            openCamera(currentCameraId);
        }


        // Switch to the right UI State to restore all Dialogs.
        ElvavoMeCameraActivity$ConversionTask.setActivity(this);
        ElvavoMeCameraActivity$MediaUploadProgressListener.bindActivity(this);

        // Priority order: conversion, upload, compiled file, recorded clips, an open camera, and
        // otherwise the play screen.
        if (ElvavoMeCameraActivity$ConversionTask.isConverting()) {
            setStateCompilationInProgress();
        } else if (ElvavoMeCameraActivity$MediaUploadProgressListener.uploading) {
            setStateUploadInProgress();
        } else if (compiledVideoFile != null) {
            setStatePreviewBeforeUpload();
        } else if (recordSamples.size() > 0) {
            setStatePausedRecording();
        } else if (cameraOpened) {
            onCreatePressed();
        } else {
            // Skipping the call when already on the play screen avoids a second fetch after
            // onCreate set that state.
            if (uiState != ElvavoMeCameraActivity$ActivityUIState.PLAY_ELVAVO_ME) {
                setStatePlayElvavoMe();
            }
        }
    }

    /**
     * Keeps a stored Uri only if FileProvider resolves it to an existing file; otherwise the
     * preference is removed so the missing file is not tried again. A null string gives null.
     */
    private Uri parseStoredUri(String str) {
        Uri stored = str != null ? Uri.parse(str) : null;
        if (stored != null) {
            File file = FileProvider.resolveFile(stored);
            if (file != null && file.exists()) {
                return stored;
            } else {
                PrefStore.remove("com.elvavo.profile.caller.id.uri");
            }
        }
        return null;
    }

    @Override
    protected void onPostResume() {
        Log.info(TAG, "onPostResume");
        super.onPostResume();

        stateSaved = false;
    }


    @Override
    protected void onPause() {
        Log.info(TAG, "onPause");

        switch (uiState) {
            case LIVE_RECORDING:
                Log.info(TAG, "onPause calling pauseVideoCapture");
                pauseVideoCapture(true);
                break;

        }

        // Must run before the camera is released, because setFlashMode does nothing once the
        // camera is null.
        setFlashMode(1);
        orientationListener.disable();

        super.onPause();

        cameraPreview.swapCamera(null, null);
        if (camera != null) {
            camera.release();
            camera = null;
        }
        releaseMediaRecorder();

        // Hide dialogs until resume.
        if (compilationDialog != null) {
            compilationDialog.dismiss();
            compilationDialog = null;
        }
    }

    @Override
    protected void onStop() {
        Log.info(TAG, "onStop");

        super.onStop();

        MediaCache.getInstance().flushDiskCache();

        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.info(TAG, "onSaveInstanceState");

        stateSaved = true;

        RecordSample[] recordSamples = this.recordSamples.toArray(new RecordSample[this.recordSamples.size()]);
        savedInstanceState.putParcelableArray("SIS_RECORD_COLLECTION", recordSamples);

        if (compiledVideoFile != null) {
            savedInstanceState.putString("SIS_TEMP_COMPILED_VIDEO", compiledVideoFile.getAbsolutePath());
        }

        if (uploadCompleted) {
            savedInstanceState.putInt("com.elvavo.elvavo.MaaiimeCameraActivity.important_event_missed", 1);
        }

        if (uploadFailed) {
            savedInstanceState.putInt("com.elvavo.elvavo.MaaiimeCameraActivity.important_event_missed", 2);
        }

    }

    @Override
    protected void onDestroy() {
        Log.info(TAG, "onDestroy");
        super.onDestroy();

        toggleCameraButton.setOnClickListener(null);
        toggleFlashButton.setOnClickListener(null);
        leftButton.setOnClickListener(null);
        rightButton.setOnClickListener(null);
        centerButton.setOnClickListener(null);
        recordButton.setOnTouchListener(null);

        videoView.setOnPreparedListener(null);
        videoView.setOnCompletionListener(null);
        videoView.setOnErrorListener(null);
        videoView.setOnClickListener(null);

        // unregister permission result
        LocalBroadcastManager.getInstance(this).unregisterReceiver(permissionReceiver);
    }

    /**
     * The measured height is 0 before the first layout, as in onCreate, so the theme's
     * actionBarSize is used instead; the result stays 0 if that attribute does not resolve. The
     * support action bar must already exist.
     */
    private int getActionBarHeight() {
        int actionBarHeight = getSupportActionBar().getHeight();
        if (actionBarHeight == 0) {
            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
        }
        return actionBarHeight;
    }

    /**
     * Reads the platform's status_bar_height dimension; returns 0 when the resource is not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    // ////////////////////////////////////////////////////////////////////////
    // DISPLAY ROUTINES
    // ////////////////////////////////////////////////////////////////////////

    private boolean isFileSizeOk(File file) {
        Double fileSizeInMb = Double.parseDouble(String.valueOf(file.length() / (1024.0 * 1024.0)));
        if (fileSizeInMb > 1.5) {
            showAlert(getString(R.string.UPLOAD_VIDEO), getString(R.string.UPLOAD_VIDEO_OVER_SIZE));
            return false;
        }
        return true;
    }

    /**
     * Shown directly and not kept in alertDialog, so the other dialogs do not replace it and
     * onStop does not dismiss it.
     */
    private void showAlert(String title, String message) {
        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setNeutralButton(R.string.ALERT_POPUP_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // nop
            }
        });

        builder.show();
    }

    /**
     * Confirming closes the activity.
     */
    private void showUnsupportedDevice() {
        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(this);
        builder.setTitle(R.string.maaiime);
        builder.setMessage(R.string.unsupported_device);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.ALERT_POPUP_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        if (alertDialog != null)
            alertDialog.dismiss();

        alertDialog = builder.create();
        alertDialog.show();
    }

    private void showPickVideoFromGallery() {
        Intent intent = IntentManager.createGetContentIntent(IntentManager.Type.VIDEO);
        startActivityForResult(intent, 100);
    }

    /**
     * closeActivity true finishes the activity, and false returns to the play screen through
     * onCancelPressed. Any tracked dialog is replaced, so at most one is kept in alertDialog.
     */
    private void showCancelConfirm(final boolean closeActivity) {
        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(this);

        builder.setMessage(R.string.maaiime_confirm_cancel);
        builder.setTitle(R.string.PHONENUMBER_APPROVE);
        builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel
            }
        });
        builder.setPositiveButton(R.string.ALERT_POPUP_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (closeActivity) {
                    finish();
                } else {
                    onCancelPressed();
                }
            }
        });

        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Confirming runs onDeletePressed, which also closes the activity once the device is online.
     */
    private void showDeleteConfirm() {

        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(this);
        builder.setMessage(R.string.maaiime_confirm_delete);
        builder.setTitle(R.string.PHONENUMBER_APPROVE);
        builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel
            }
        });
        builder.setPositiveButton(R.string.ALERT_POPUP_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDeletePressed();
            }
        });

        if (alertDialog != null)
            alertDialog.dismiss();

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sets UPLOADED even when the dialog already exists, for example after recreation. The
     * fragment tag stops a second copy. Dismissing returns RESULT_OK and finishes.
     */
    final void showUploadComplete() {
        uiState = ElvavoMeCameraActivity$ActivityUIState.UPLOADED;

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment dialog = fragmentManager.findFragmentByTag("UploadCompleteDialog");

        if (dialog != null) {
            Log.info(TAG, "dialog already displayed");
            return;
        }

        uploadCompleted = true;
        ElvavoMeCameraActivity$VideoIdDialogFragment.newInstance(R.string.maaiime_created, R.string.wispi, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }).show(getSupportFragmentManager(), "UploadCompleteDialog");
    }

    /**
     * Unlike the completion dialog, this leaves uiState unchanged; dismissing finishes the
     * activity without a result.
     */
    final void showUploadFailed() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment dialog = fragmentManager.findFragmentByTag("UploadFailedDialog");

        if (dialog != null)
            return;

        uploadFailed = true;
        ElvavoMeCameraActivity$VideoIdDialogFragment.newInstance(R.string.camera_cant_save_video, R.string.maaiime, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).show(getSupportFragmentManager(), "UploadFailedDialog");
    }

    /**
     * The message depends on connectivity: a connection hint when offline and a generic error
     * otherwise. Dismissing closes the activity.
     */
    final void showCantGetElvavoMeDialog() {
        if (getSupportFragmentManager().findFragmentByTag("CantGetElvavoMeDialog") != null) {
            return;
        }

        int titleID = R.string.ERROR;
        int messageID;
        boolean isNetworkConnected = ElvavoNetworkUtil.isNetworkConnected();

        if (isNetworkConnected) {
            messageID = R.string.error_generic;
        } else {
            messageID = R.string.CONNECTION_REQUIRED_MESSAGE;
        }

        ElvavoMeCameraActivity$VideoIdDialogFragment.newInstance(messageID, titleID, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).show(getSupportFragmentManager(), "CantGetElvavoMeDialog");

    }

    /**
     * true is passed when CallUtils.isInCall holds, and false when only isCallActive holds.
     */
    private void showCallRestrictionDialog(boolean activeCall) {
        AlertDialog.Builder builder = ElvavoDialogFactory.getInstance().newBuilder(this);

        builder.setTitle(R.string.maaiime);
        builder.setMessage(activeCall ? R.string.active_video_call_restriction_generic : R.string.CALL_ACTIVE_RESTRICTION);
        builder.setNeutralButton(R.string.ALERT_POPUP_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // NOP
            }
        });

        if (alertDialog != null)
            alertDialog.dismiss();

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shown when prepareMediaRecorder finds too little free space; the recording stays paused.
     */
    private void showLowSpaceDialog() {
        AlertDialog.Builder alertBuilder = ElvavoDialogFactory.getInstance().newBuilder(this);
        alertBuilder.setTitle(R.string.maaiime);
        alertBuilder.setMessage(R.string.CAMERA_LOW_SPACE);
        alertBuilder.setNeutralButton(R.string.ALERT_POPUP_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing
            }
        });


        if (alertDialog != null)
            alertDialog.dismiss();

        alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    // /////////////////////////////////////////////////////////////////////////
    // STATES
    // /////////////////////////////////////////////////////////////////////////

    private void onCompletePressed() {
        Log.info(TAG, "onCompletePressed");
        stopAndCompileVideo();
    }

    /**
     * Blocked while a call is in progress. Temp files are deleted while compiledVideoFile is still
     * set, so deleteFiles spares that file; then the reference is dropped and the play screen is
     * shown.
     */
    private void onResetPressed() {
        Log.info(TAG, "onResetPressed");

        if (CallUtils.isInCall()) {
            showCallRestrictionDialog(true);
        } else if (CallUtils.isCallActive()) {
            showCallRestrictionDialog(false);
        } else {
            deleteTemporaryFiles();

            compiledVideoFile = null;
            setStatePlayElvavoMe();
        }
    }

    /**
     * Starts a fresh recording: old clips and temp files are removed before entering
     * PAUSED_RECORDING.
     */
    private void onCreatePressed() {
        Log.info(TAG, "onCreatePressed");

        if (CallUtils.isInCall()) {
            showCallRestrictionDialog(true);
        } else if (CallUtils.isCallActive()) {
            showCallRestrictionDialog(false);
        } else {
            deleteTemporaryFiles();
            setStatePausedRecording();
        }
    }

    /**
     * Temp files are removed even when offline; offline, the user gets the no-network dialog and
     * stays. Online, the local Uri and its preference are dropped, the server delete is requested
     * and the activity finishes without waiting for DeleteProgressListener.
     */
    final void onDeletePressed() {
        Log.info(TAG, "onDeletePressed");

        deleteTemporaryFiles();

        // Inform user of connectivity issue.
        if (!ElvavoNetworkUtil.isNetworkConnected()) {
            ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(this).show();

            return;
        }

        videoUri = null;
        PrefStore.remove("com.elvavo.profile.caller.id.uri");
        stopVideoPlayback();
        showGalleryButton(leftButton);
        elvavoConnect.deleteProfileVideo(new ElvavoMeCameraActivity$DeleteProgressListener(this));
        finish();
    }

    /**
     * Returns to the play screen after dropping clips and the compiled file reference; the Uri is
     * kept only once an upload has started.
     */
    final void onCancelPressed() {
        Log.info(TAG, "onCancelPressed");

        stopVideoPlayback();

        if (uiState != ElvavoMeCameraActivity$ActivityUIState.UPLOADED && uiState != ElvavoMeCameraActivity$ActivityUIState.UPLOAD_IN_PROGRESS) {
            videoUri = null;
        }

        deleteTemporaryFiles();
        compiledVideoFile = null;
        setStatePlayElvavoMe();
    }

    /**
     * Returns false for a null or missing file, so setStatePreviewBeforeUpload can fall back to
     * the play screen.
     */
    private boolean playVideoFile(File file) {
        Log.info(TAG, "playVideoFile " + file);
        if (file == null || !file.exists()) {
            Log.info(TAG, "failed to playVideoFile");

            return false;
        } else { // recently recorded ElvavoMe
            playFile(file);

            return true;
        }
    }

    /**
     * Without a known Uri it asks ElvavoMediaUtil to fetch the video, with this activity as
     * callback. Otherwise the known Uri goes through the same ON_VIDEO_FILE_READY message as a
     * fetch result.
     */
    private void playUsersElvavoMe(boolean isDefaultElvavoMe) {
        Log.info(TAG, "playUsersElvavoMe");
        if (videoUri == null) {
            ElvavoMediaUtil.getInstance().fetchElvavoMe(ElvavoDatabase$User.currentUser.getString(),
                                                            this, false, isDefaultElvavoMe);
        } else {
            Message msg = handler.obtainMessage(ElvavoMeCameraActivity$MHandlerEnum.ON_VIDEO_FILE_READY.ordinal(), videoUri);
            handler.sendMessage(msg);
        }
    }

    /**
     * Example with two cameras: 0 goes to 1 and 1 goes back to 0.
     */
    private void toggleCamera() {
        currentCameraId = (currentCameraId + 1) % Camera.getNumberOfCameras();
        openCamera(currentCameraId);
    }

    private void toggleFlash() {
        setFlashMode(0);
    }

    /**
     * Without permission it requests it with code 302 and returns; permissionReceiver calls back
     * later. Any held camera is released, and whether it was previewing is remembered so a switch
     * keeps the preview running. A failed open finishes the activity. Parameters are sent once,
     * and only when at least one was changed.
     */
    private void openCamera(int cameraId) {

        if (!hasAllPermissions(PermissionRequestAction.UseCamera)) {
            cameraOpened = false;
            requestPermissionAction(PermissionRequestAction.UseCamera, 302);
            return;
        }

        cameraOpened = true;

        // find whether camera preview was active
        boolean wasActive = false;
        if (camera != null) {
            wasActive = cameraPreview.isPreviewing();
            cameraPreview.stopPreview();
            camera.release();
        }

        if (recording) {
            Log.info(TAG, "ignoring call to toggle camera. We're currently recording");
        }

        setFlashMode(1);

        if (cameraId < Camera.getNumberOfCameras()) {
            currentCameraId = cameraId;
        } else {
            currentCameraId = 0;
        }

        Log.info(TAG, "Toggling to camera instance " + currentCameraId);

        camera = null;
        try {
            camera = Camera.open(currentCameraId);
        } catch (RuntimeException exr) {
            Log.error(TAG, "error in Camera.open(int)", exr);
            cameraOpened = false;
            finish();
            return;
        }
        cameraHelper = new VideoCameraHelper(currentCameraId);
        Camera.getCameraInfo(currentCameraId, cameraInfo);
        cameraParameters = camera.getParameters();

        boolean applyParametersNow = false;
        // The recording hint is set only when VideoCameraHelper reports a non-zero provisioned
        // hint for this camera.
        if (cameraHelper.getProvisionedCameraHint() != 0) {
            Log.info(TAG, "setRecordingHint to true");
            cameraParameters.setRecordingHint(true);
            applyParametersNow = true;
        } else {
            Log.info(TAG, "setRecordingHint to false");
        }

        //
        // Flash Button.
        //

        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && hasFlash) {
            backCameraFlash = true;
            toggleFlashButton.setVisibility(View.INVISIBLE);
        } else {
            backCameraFlash = false;
            toggleFlashButton.setVisibility(View.INVISIBLE);
        }

        // Continuous video focus, auto antibanding and stabilization are each set only when the
        // camera lists them as supported.
        List<String> modes = cameraParameters.getSupportedFocusModes();
        if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            applyParametersNow = true;
        }
        modes = cameraParameters.getSupportedAntibanding();
        if (modes != null && modes.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
            cameraParameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
            applyParametersNow = true;
        }
        if (cameraParameters.isVideoStabilizationSupported()) {
            cameraParameters.setVideoStabilization(true);
            applyParametersNow = true;
        }

        if (applyParametersNow) {
            camera.setParameters(cameraParameters);
        }

        // The preview gets the new camera and helper.
        cameraPreview.swapCamera(camera, cameraHelper);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displayRotation = windowManager.getDefaultDisplay().getRotation();

        // Restarts the preview only if the previous camera was previewing.
        if (wasActive) {
            cameraPreview.resumePreview();
        }
    }

    /**
     * Mode 0 toggles the torch, 1 forces it off and 2 forces flash on; any other value sends the
     * parameters unchanged and keeps flashOn. flashOn changes only after setParameters succeeds.
     * Without a flash feature or an open camera the method does nothing, not even the icon update.
     */
    private void setFlashMode(int mode) {

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && camera != null) {
            boolean setFlash = false;
            boolean enableFlash = true;
            //
            // MODE == 0: FLASH TOGGLE
            //
            if (mode == 0) {
                Log.info(TAG, "Toggle Flash");

                // The toggle is skipped when currentCameraId equals CAMERA_FACING_FRONT.
                if (currentCameraId != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    if (Build.DEVICE.equals("GT-S7500")) {
                        // On this device the camera is reopened to turn the torch off.
                        if (flashOn) {
                            openCamera(currentCameraId);
                        } else {
                            setFlash = true;
                        }
                    } else {
                        setFlash = true;
                    }

                    if (setFlash) {
                        if (flashOn) {
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        } else {
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        }

                        try {
                            camera.setParameters(cameraParameters);
                            flashOn = !flashOn;
                        } catch (Exception e) {
                            Log.error(TAG, "Failure in toggleCameraFlash: " + mode);
                        }
                    }
                }
            } else {
                enableFlash = flashOn;
                //
                // MODE == 1: FORCE OFF
                //
                if (mode == 1) {
                    Log.info(TAG, "force flash OFF ");
                    enableFlash = false;
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    //
                    // MODE == 2: FORCE ON
                    //
                } else if (mode == 2) {
                    Log.info(TAG, "force flash ON ");
                    enableFlash = true;
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }

                try {
                    camera.setParameters(cameraParameters);
                    flashOn = enableFlash;
                } catch (Exception e) {
                    Log.error(TAG, "Failure in toggleCameraFlash: " + mode);
                }
            }
            // The icon follows flashOn after any change.
            if (flashOn) {
                toggleFlashButton.setImageResource(R.drawable.ic_action_flash_on);
            } else {
                toggleFlashButton.setImageResource(R.drawable.ic_action_flash_off);
            }
        }
    }

    /**
     * The codec name compared is the fixed string "mpeg4", so the second test matches and the
     * result is ".mp4".
     */
    private String getVideoExtension() {
        return "mpeg4".equals("x264") ? ".mp4" :
                "mpeg4".equals("mpeg4") ? ".mp4" :
                        "mpeg4".equals("h263") ? ".3gp" : null;
    }

    /**
     * Clip files go in the temp folder; null when that folder is unavailable, and
     * prepareMediaRecorder then finishes the activity.
     */
    private File generateCacheFile() {
        File tempFolder = getCacheFolder();
        if (tempFolder == null) {
            Log.info(TAG, "Can't generate cache file!");
            return null;
        }
        File output = new File(tempFolder, generateFileName());
        Log.info(TAG, "generateCacheFile -> " + output.getAbsolutePath());
        return output;
    }

    /**
     * Uses the video directory when external storage is mounted and the cache directory otherwise;
     * returns null when the chosen directory is unavailable.
     */
    private File generateOutputFile() {
        File output;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dirVideo = FileUtil.getDirectory(FileUtil.FileType.Video);
            output = dirVideo != null ? new File(dirVideo, generateFileName() + getVideoExtension()) : null;
        } else {
            File dirCache = FileUtil.getDirectory(FileUtil.FileType.Cache);
            output = dirCache != null ? new File(dirCache, generateFileName() + getVideoExtension()) : null;
        }
        if (output == null) {
            Log.info(TAG, "Can't generate output file!");
        } else {
            Log.info(TAG, "generateOutputFile -> " + output.getAbsolutePath());
        }
        return output;
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale; names have the form
     * VID_yyyyMMdd_HHmmss.mp4, at one-second resolution.
     */
    private String generateFileName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return "VID_" + timeStamp + ".mp4";
    }

    private File getCacheFolder() {
        File folder = FileUtil.getDirectory(FileUtil.FileType.Cache);
        if (folder == null) {
            return null;
        }
        // Clips are kept in the ElvavoMeTemp subfolder, which deleteTemporaryFiles empties. Returns
        // null if the folder cannot be created.
        File tempFolder = new File(folder, "ElvavoMeTemp");

        // Created on first use; a failed mkdirs makes both callers skip file work.
        if (!tempFolder.exists()) {
            if (!tempFolder.mkdirs()) {
                Log.error(TAG, "Cannot create cache folder for ElvavoMe");
                return null;
            }
        }

        Log.info(TAG, "getCacheFolder -> " + tempFolder.getAbsolutePath());
        return tempFolder;
    }

    private long getRecordedSize() {
        return VideoCameraHelper.getTotalSampleSize(recordSamples);
    }

    /**
     * Total recorded length in ms as VideoCameraHelper computes it from the samples and the
     * current start time; the 6000 ms and 2000 ms limits are checked against this.
     */
    final int getTotalRequestedRecordLength() {
        return VideoCameraHelper.getElapsedRecordedDuration(recordSamples, recordStartTime);
    }

    private int getTotalRealRecordLength() {
        return VideoCameraHelper.getElapsedRecordedOffset(recordSamples, recordStartTime);
    }

    /**
     * Resets to the play screen: clears cameraOpened, turns flash off, stops and hides the camera
     * preview, shows the video view, dismisses both progress dialogs and hides recording controls.
     * Then it plays the known video or fetches it.
     */
    final void setStatePlayElvavoMe() {

        Log.info(TAG, "setState -> PlayElvavoMe");

        ElvavoMediaUtil.ElvavoMeState elvavoMeState = ElvavoMediaUtil.getInstance().getElvavoMeState(ElvavoDatabase$User.currentUser.getString());
        // PENDING_NO and SYNCED_NO disable the delete button. The same flag is passed on as
        // isDefaultElvavoMe when fetching.
        boolean pending = elvavoMeState == ElvavoMediaUtil.ElvavoMeState.PENDING_NO
                                || elvavoMeState == ElvavoMediaUtil.ElvavoMeState.SYNCED_NO;

        // Set before invalidateOptionsMenu so the rebuilt menu shows the play-screen done item.
        uiState = ElvavoMeCameraActivity$ActivityUIState.PLAY_ELVAVO_ME;
        cameraOpened = false;

        showDeleteButton(leftButton);
        showGalleryButton(centerButton);
        showRecordButton(rightButton);

        invalidateOptionsMenu();

        setFlashMode(1);

        if (recordButton != null)
            recordButton.setVisibility(View.GONE);

        if (leftButton != null) {
            leftButton.setTextColor(ContextCompat.getColor(getApplicationContext(), pending ? R.color.press_and_hold : R.color.video_id_white));
            leftButton.setEnabled(!pending);
        }


        if (cameraPreview != null) {
            cameraPreview.stopPreview();
            cameraPreview.setVisibility(View.GONE);
        }


        if (videoView != null) {
            videoView.setVisibility(View.VISIBLE);
        }


        if (toggleCameraButton != null) {
            toggleCameraButton.setVisibility(View.INVISIBLE);
        }


        if (toggleFlashButton != null) {
            toggleFlashButton.setVisibility(View.INVISIBLE);
        }


        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        if (compilationDialog != null && compilationDialog.isShowing()) {
            compilationDialog.dismiss();
        }

        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }

        if (createTextView != null)
            createTextView.setVisibility(View.INVISIBLE);

        playUsersElvavoMe(pending);

    }

    /**
     * Called only after mediaRecorder.start succeeds. Only the record button, preview and progress
     * stay visible; the camera toggle is hidden so the camera cannot change mid-clip.
     */
    private void setStateLiveRecording() {

        Log.info(TAG, "setState -> LIVE_RECORDING");

        stopVideoPlayback();

        uiState = ElvavoMeCameraActivity$ActivityUIState.LIVE_RECORDING;

        invalidateOptionsMenu();

        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        centerButton.setVisibility(View.INVISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        leftButton.setEnabled(false);
        leftButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.press_and_hold));

        cameraPreview.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);

        toggleCameraButton.setVisibility(View.INVISIBLE);
        toggleFlashButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        recordButton.setVisibility(View.VISIBLE);
        createTextView.setVisibility(View.VISIBLE);

        if (compilationDialog != null && compilationDialog.isShowing()) {
            compilationDialog.dismiss();
        }

        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
    }

    /**
     * Shown between clips: the preview resumes, the camera toggle returns on multi-camera devices,
     * and the progress bar is updated from the clips kept so far.
     */
    final void setStatePausedRecording() {

        Log.info(TAG, "setState -> PausedRecording");

        stopVideoPlayback();
        cameraPreview.resumePreview();
        uiState = ElvavoMeCameraActivity$ActivityUIState.PAUSED_RECORDING;

        invalidateOptionsMenu();

        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        centerButton.setVisibility(View.INVISIBLE);
        leftButton.setEnabled(true);
        leftButton.setTextColor(Color.WHITE);

        cameraPreview.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);

        if (cameraToggleSupported)
            toggleCameraButton.setVisibility(View.VISIBLE);

        if (backCameraFlash)
            toggleFlashButton.setVisibility(View.INVISIBLE);

        progressBar.setVisibility(View.VISIBLE);

        recordButton.setVisibility(View.VISIBLE);
        createTextView.setVisibility(View.VISIBLE);

        if (compilationDialog != null && compilationDialog.isShowing()) {
            compilationDialog.dismiss();
        }

        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }

        updateProgress();
    }

    /**
     * A new determinate, non-cancelable dialog is created only when none is showing. onPause sets
     * the field to null, so a resume during conversion builds a fresh one. This method does not
     * set its progress.
     */
    final void setStateCompilationInProgress() {

        Log.info(TAG, "setState -> setStateCompilationInProgress");

        uiState = ElvavoMeCameraActivity$ActivityUIState.COMPILATION_IN_PROGRESS;
        invalidateOptionsMenu();

        setFlashMode(1);

        cameraPreview.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        createTextView.setVisibility(View.INVISIBLE);

        toggleFlashButton.setVisibility(View.INVISIBLE);
        toggleCameraButton.setVisibility(View.INVISIBLE);

        if (compilationDialog == null || !compilationDialog.isShowing()) {
            compilationDialog = new ProgressDialog(this, R.style.AppNewAlertDialogStyle);
            compilationDialog.setIndeterminate(false);
            compilationDialog.setCancelable(false);
            compilationDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            compilationDialog.show();
        }

        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
    }

    /**
     * Same pattern as the compilation dialog, so an upload in progress survives recreation with
     * its dialog shown again.
     */
    final void setStateUploadInProgress() {

        Log.info(TAG, "setState -> setStateUploadInProgress");

        uiState = ElvavoMeCameraActivity$ActivityUIState.UPLOAD_IN_PROGRESS;
        invalidateOptionsMenu();
        setFlashMode(1);

        cameraPreview.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        createTextView.setVisibility(View.INVISIBLE);

        toggleFlashButton.setVisibility(View.INVISIBLE);
        toggleCameraButton.setVisibility(View.INVISIBLE);

        if (uploadDialog == null || !uploadDialog.isShowing()) {
            uploadDialog = new ProgressDialog(this, R.style.AppNewAlertDialogStyle);
            uploadDialog.setIndeterminate(false);
            uploadDialog.setCancelable(false);
            uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            uploadDialog.show();
        }

        if (compilationDialog != null && compilationDialog.isShowing()) {
            compilationDialog.dismiss();
        }
    }

    /**
     * Plays compiledVideoFile in the video view; if the file is missing, it falls straight back to
     * the play screen.
     */
    final void setStatePreviewBeforeUpload() {

        Log.info(TAG, "setState -> setStatePreviewBeforeUpload");

        uiState = ElvavoMeCameraActivity$ActivityUIState.PREVIEW_BEFORE_UPLOAD;
        invalidateOptionsMenu();
        setFlashMode(1);

        squareLayout.setBackgroundColor(Color.BLACK);

        leftButton.setEnabled(true);
        leftButton.setTextColor(Color.WHITE);
        showResetButton(centerButton);

        recordButton.setVisibility(View.GONE);


        cameraPreview.stopPreview();
        cameraPreview.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);

        toggleCameraButton.setVisibility(View.INVISIBLE);
        toggleFlashButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        if (!playVideoFile(compiledVideoFile)) {
            setStatePlayElvavoMe();
        }

        if (compilationDialog != null && compilationDialog.isShowing()) {
            compilationDialog.dismiss();
        }

        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
    }

    /**
     * Empties the temp folder, sparing compiledVideoFile, clears the clip stack, re-enables the
     * record button and resets the progress to 0. Callers that drop the compiled file do so after
     * this call.
     */
    final void deleteTemporaryFiles() {
        Log.info(TAG, "delete Temporary files");
        File tempFolder = getCacheFolder();
        if (tempFolder != null) {
            deleteFiles(tempFolder);
        }
        recordSamples.clear();
        setCaptureButtonEnabled(true);
        progressBar.setProgress(0);
    }

    /**
     * Walks the tree recursively and deletes files only; directories, including the temp folder
     * itself, are kept.
     */
    private void deleteFiles(File file) {
        File neglect = compiledVideoFile;
        if (file.exists()) {
            if (file.isFile() && !file.equals(neglect)) {
                Log.info(TAG, "Deleting -> " + file.getAbsolutePath());
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File f : files) {
                    deleteFiles(f);
                }
            }
        }
    }

    /**
     * Requires a network and a non-null compiledVideoFile, as in PREVIEW_BEFORE_UPLOAD. The size
     * is checked again before the upload state is entered and the file is handed to elvavoConnect
     * with a progress listener.
     */
    private void uploadElvavoMe() {
        Log.info(TAG, "upload ElvavoMe");
        // Inform user of connectivity issue.
        if (!ElvavoNetworkUtil.isNetworkConnected()) {
            ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(this).show();

            return;
        }

        final File file = compiledVideoFile;

        if (file.exists()) {
            if (!isFileSizeOk(file)) {
                Log.error(TAG, "file size exceed");
                return;
            }
            Log.verbose(TAG, "uploadUserPhoto");
            setStateUploadInProgress();
            elvavoConnect.uploadElvavoMeFile(file, new ElvavoMeCameraActivity$MediaUploadProgressListener(this));
        } else {
            Log.wtf(TAG, " just happened. ElvavoMe to upload File doe not exist");
        }
    }

    /**
     * Progress is the larger of two percentages: clip time against 6000 ms and recorded bytes
     * against 2147483647. Multiplying by 100L keeps the arithmetic in long. Example: 3000 ms gives
     * 50, while the byte share stays 0 until about 21.5 million bytes.
     */
    final void updateProgress() {
        int recordedProgress = (int) ((getRecordedSize() * 100L) / 2147483647L);
        int requestedProgress = (int) ((getTotalRequestedRecordLength() * 100L) / 6000L);
        if (requestedProgress > recordedProgress) {
            if (requestedProgress != progressBar.getProgress()) {
                progressBar.setProgress(requestedProgress);
            }
        } else {
            if (requestedProgress != progressBar.getProgress()) {
                progressBar.setProgress(recordedProgress);
            }
        }

        // Example: 6000 ms exactly keeps recording allowed, and 6001 ms disables the record
        // button.
        boolean disableRecording = getTotalRequestedRecordLength() > 6000
                && recordButton.isEnabled();

        if (disableRecording) {
            Log.info(TAG, "MAX_VIDEO_DURATION reached. Disabling capture button");
            setCaptureButtonEnabled(false);
        }
    }

    /**
     * Calls setEnabled only on an actual change, so the log marks real transitions.
     */
    private void setCaptureButtonEnabled(boolean toggle) {
        if (recordButton.isEnabled() != toggle) {
            Log.info(TAG, "togglingCameraButtonState " + toggle);
            recordButton.setEnabled(toggle);
        }
    }

    /**
     * Only allowed from PAUSED_RECORDING, so a second touch while live is ignored.
     * prepareMediaRecorder pushes the sample and stamps recordStartTime. If start fails, the
     * camera is released and the activity finishes with RESULT_CANCELED; if prepare fails, the
     * screen stays paused.
     */
    private boolean startVideoCapture() {

        Log.info(TAG, "startVideoCapture");

        if (uiState != ElvavoMeCameraActivity$ActivityUIState.PAUSED_RECORDING) {
            Log.info(TAG, "StartVideoCapture called from wrong state. Ignoring");
            return false;
        }

        cameraPreview.resumePreview();
        if (prepareMediaRecorder()) {
            countdownTimer.reset();

            try {
                mediaRecorder.start();
                recording = true;
            } catch (Exception e) {
                Log.debug(TAG, "Can't start MediaRecorder. Exiting", e);
                ElvavoMeCameraActivity.emergencyReleaseCamera();
                Toast.makeText(getApplicationContext(), R.string.camera_temporarily_not_available, Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
                return false;
            }

            setStateLiveRecording();
            countdownTimer.startTimer();

            return true;
        }
        Log.error(TAG, "error in startVideoCapture. prepare() didn't work");
        return false;
    }

    /**
     * Stops the current clip. Unless forced, returns false while the clip is still below the minimum length.
     */
    boolean pauseVideoCapture(boolean force) {

        Log.info(TAG, "pauseVideoCapture. Force = " + force);

        if (uiState != ElvavoMeCameraActivity$ActivityUIState.LIVE_RECORDING) {
            Log.info(TAG, "pauseVideoCapture called from wrong state. Ignoring");
            return true;
        }

        // The top of the stack is the clip being recorded, pushed by prepareMediaRecorder.
        RecordSample recordSample = recordSamples.peek();
        long elapsedTime = System.currentTimeMillis() - recordStartTime;
        boolean discardLastVideoCapture = false;

        // Only the first pause attempt sets the trim end, to at least 200 ms. Example: a refused
        // pause at 150 ms stores 200, and a later successful pause keeps it.
        if (recordSample.getTrimEnd() == -1) {
            recordSample.setTrimEnd(Math.max(elapsedTime, 200L));
        }

        // optionsMenu must already be set by onCreateOptionsMenu.
        MenuItem doneButton = optionsMenu.findItem(1120);

        // Under 1200 ms done is disabled. Without force the recorder keeps running and
        // pausePending is raised; onPause forces the stop anyway.
        if (elapsedTime < 1200L) {
            doneButton.setIcon(R.drawable.ic_menu_check);
            doneButton.setEnabled(false);
            if (!force) {
                Log.info(TAG, "ignoring call to pauseVideoCapture. minimum clip length not reached. Raising mRecorderPauseFlag for countdowntimer");
                pausePending = true;
                return false;
            }
        } else {
            doneButton.setIcon(R.drawable.ic_check_white_24dp);
            doneButton.setEnabled(true);
        }

        pausePending = false;

        // stop.

        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, so a
            // failed stop marks the clip for discard.
            mediaRecorder.stop();
            Log.info(TAG, "recorder succesfully stopped");
            recording = false;

            // trimStart holds the clip length that isSampleLongEnough checks.
            recordSample.setTrimStart(elapsedTime);
        } catch (Exception e) {
            Log.debug(TAG, "Error in pauseVideoCapture. Record sample was likely too short Discarding that sample", e);
            discardLastVideoCapture = true;
        }

        Log.info(TAG, "cancelling countdown timer");
        countdownTimer.stopTimer();
        try {
            releaseMediaRecorder();
        } catch (Exception e) {
            Log.error(TAG, e.getMessage());
        }


        setStatePausedRecording();


        // Remove the last recorded sample if it failed or is too short.
        if (discardLastVideoCapture || !isSampleLongEnough(recordSample)) {
            Log.info(TAG, "discardLastVideoCapture");
            // Remove last video file.
            recordSamples.pop();
            File file = recordSample.getFile();
            if (file.exists()) {
                Log.info(TAG, "(delete)CameraActivity.java: " + file.toString());
                file.delete();
            }
        } else {
            Log.info(TAG, "videoThumbnail is NULL");
        }

        return true;
    }

    /**
     * Must run on the UI thread; otherwise it throws, because it changes views and starts an
     * AsyncTask. Allowed only from a paused or live recording. A refused pause raises stopPending
     * and returns. A missing clip file cancels the whole recording. The conversion gets the
     * requested length, the sample stack and the output file.
     */
    final void stopAndCompileVideo() {
        Log.info(TAG, "stopAndCompileVideo");

        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Log.error(TAG, "stopAndCompileVideo not on UI thread");
            throw new RuntimeException("Must be called from UI Thread");
        }

        if (uiState != ElvavoMeCameraActivity$ActivityUIState.PAUSED_RECORDING && uiState != ElvavoMeCameraActivity$ActivityUIState.LIVE_RECORDING) {
            Log.wtf(TAG, "una f up " + uiState);
            return;
        }

        if (!pauseVideoCapture(false)) {
            Log.info(TAG, "ignoring call to stopAndCompileVideo. minimum clip length not reached. Raising mRecorderStopFlag for countdowntimer");
            stopPending = true;
            return;
        }

        stopPending = false;

        // Does nothing when pauseVideoCapture has already released the recorder.
        releaseMediaRecorder();

        updateProgress();

        // Verify that all files exist.
        for (RecordSample recordSample2 : recordSamples) {
            if (recordSample2.getFile() == null || !recordSample2.getFile().exists()) {
                Log.error(TAG, "oh no! What happened? RecordCollection is corrupt. Terminating");
                ElvavoDialogFactory.getInstance().newBuilder(this).setTitle(R.string.ERROR).setMessage(R.string.file_not_exist_msg).show();
                onCancelPressed();
                return;
            }
        }

        Log.info(TAG, "Compiling output");
        setStateCompilationInProgress();

        // The final file goes to the video or cache directory, not the temp folder, so temp
        // cleanup does not reach it.
        compiledVideoFile = generateOutputFile();
        if (compiledVideoFile == null) {
            Toast.makeText(getApplicationContext(), R.string.camera_cant_save_video, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        int totalRequestedRecordedLength = getTotalRequestedRecordLength();
        int totalRealRecordedLength = getTotalRealRecordLength();
        Log.info(TAG, String.format(Locale.getDefault(), "<stopAndCompileVideo> Estimated Actual totalRecordedLength = %d; totalRealRecordedLength = %d",
                totalRequestedRecordedLength, totalRealRecordedLength));

        ElvavoMeCameraActivity$ConversionTask conversionTask = new ElvavoMeCameraActivity$ConversionTask(this, totalRequestedRecordedLength, recordSamples, compiledVideoFile);
        // The thread-pool executor lets the conversion run in parallel with other AsyncTasks.
        conversionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Logs the clip totals next to the duration and bitrate read from the file; parseInt throws if
     * the duration metadata is missing.
     */
    private void logStats(String absSourcePath) {
        MediaMetadataRetriever mediaMetadataRetriever2 = new MediaMetadataRetriever();
        mediaMetadataRetriever2.setDataSource(absSourcePath);

        int recordCollectionRealDuration = getTotalRealRecordLength();
        int recordCollectionRequestedDuration = getTotalRequestedRecordLength();
        int elvavoMeOuputVideoDuration = Integer.parseInt(mediaMetadataRetriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        String averageBitRate = mediaMetadataRetriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

        Log.info(TAG, String.format(Locale.getDefault(), "STATS recordCollectionRealDuration = %dms, recordCollectionRequestedDuration = %dms, elvavoMeOuputVideoDuration = %dms, averageBitRate = %sbits/sec",
                recordCollectionRealDuration, recordCollectionRequestedDuration, elvavoMeOuputVideoDuration, averageBitRate));
    }

    /**
     * Strictly greater: a clip of exactly 1200 ms is discarded.
     */
    private boolean isSampleLongEnough(RecordSample recordSample) {
        return recordSample.getTrimStart() > 1200L;
    }

    // /////////////////////////////////////////////////////////////////////////
    // MEDIA PLAYER Code
    // /////////////////////////////////////////////////////////////////////////
    private void playFile(File file) {
        if (file == null)
            return;

        Uri fileUri = FileUtil.getFileUri(this, file);

        startVideoPlayback(fileUri);
    }

    /**
     * Any earlier playback is stopped first, and a failure there is only logged. Every Uri played,
     * including a local preview, is stored in videoUri and PrefStore so onResume can restore it.
     */
    void startVideoPlayback(Uri path) {
        if (path == null) {
            return;
        }

        Log.info(TAG, "startVideoPlayback of -> " + path);

        try {
            videoView.stopPlayback();
        } catch (IllegalStateException ex) {
            Log.verbose(TAG, "", ex);
        }

        videoUri = path;
        PrefStore.putString("com.elvavo.profile.caller.id.uri", path.toString());
        videoView.setVideoURI(path);
    }

    /**
     * Acts only in the preview and play states, where the video view is visible; calls from other
     * states are logged and ignored.
     */
    private void stopVideoPlayback() {
        Log.info(TAG, "stopVideoPlayback");

        if (uiState != ElvavoMeCameraActivity$ActivityUIState.PREVIEW_BEFORE_UPLOAD && uiState != ElvavoMeCameraActivity$ActivityUIState.PLAY_ELVAVO_ME) {
            Log.info(TAG, "Ignoring call to stopVideoPlayback");
            return;
        }

        try {
            videoView.stopPlayback();
        } catch (Exception ex) {
            Log.verbose(TAG, "", ex);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // MEDIA RECORDER Code
    // /////////////////////////////////////////////////////////////////////////

    @SuppressLint("NewApi")
    private boolean prepareMediaRecorder() {

        File output = generateCacheFile();
        if (output == null) {
            Toast.makeText(getApplicationContext(), R.string.camera_cant_save_video, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return false;
        }

        long availableSpace = FileUtil.getAvailableSpace(output.getParentFile());
        // Requires at least 209715200 free, the same figure later passed to setMaxFileSize.
        if (availableSpace < 209715200L) {
            showLowSpaceDialog();
            return false;
        }

        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        // Reset returns a reused recorder to its initial state before it is configured again.
        mediaRecorder.reset();

        // The camera must be unlocked for MediaRecorder to use it; releaseMediaRecorder reconnects
        // it afterwards.
        camera.unlock();

        mediaRecorder.setCamera(camera);
        Log.info(TAG, "Using Camera " + camera);

        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // The hint is applied only when the helper reports a provisioned orientation, but it is
        // computed in both cases because each RecordSample stores it.
        if (cameraHelper.getProvisionedOrientation() != 0) {
            // Set the correct Orientation.
            orientationHint = PictureCameraHelper.getDisplayOrientation(cameraInfo, displayRotation);
            Log.info(TAG, "Setting Camera Orientation Hint: " + orientationHint + " degrees");

            try {
                mediaRecorder.setOrientationHint(orientationHint);
            } catch (Exception e) {
                Log.debug(e.toString());
            }
        } else {
            Log.info(TAG, "NOT Using Orientation Hint");
            orientationHint = PictureCameraHelper.getDisplayOrientation(cameraInfo, displayRotation);
        }

        int format = cameraHelper.getBestOutputFormat();
        Log.info(TAG, "Using Output Format " + format);
        mediaRecorder.setOutputFormat(format);

        int frameRate = cameraHelper.getBestRecordingFrameRate(cameraParameters);
        // -1 means the helper found no rate, and the recorder default is used. A rejected rate
        // releases the recorder and fails the prepare.
        if (frameRate != -1) {
            try {
                Log.info(TAG, "Using FrameRate " + frameRate);
                mediaRecorder.setVideoFrameRate(frameRate);
            } catch (RuntimeException ex) {
                Log.debug(TAG, "SCROOGOOGLE", ex);
                releaseMediaRecorder();
                return false;
            }
        }

        VideoCameraHelper.Size size = cameraHelper.getBestRecordingVideoSize(cameraParameters);
        Log.info(TAG, "Using Camera Size " + size.width + "X" + size.height);
        mediaRecorder.setVideoSize(size.width, size.height);

        long bitRate = cameraHelper.getBestVideoEncodingBitRate();
        Log.info(TAG, "Using Video BitRate " + bitRate);
        mediaRecorder.setVideoEncodingBitRate((int) bitRate);

        // Set video library to use.
        int vidEnc = cameraHelper.getBestSupportedVideoEncoder();
        Log.info(TAG, "Using Video Encoder " + vidEnc);
        mediaRecorder.setVideoEncoder(vidEnc);

        mediaRecorder.setMaxFileSize(209715200L);
        // Example: after 4000 ms the clip may run 2000 ms; after 5500 ms the remaining 500 ms is
        // raised to 1200 so the clip can still reach the minimum length. recorderCallbacks
        // receives the recorder's info and error events.
        int millisRemaining = Math.max(
                                             6000 - getTotalRequestedRecordLength(),
                                             1200);
        mediaRecorder.setMaxDuration(millisRemaining);

        RecordSample recordSample = new RecordSample(output, orientationHint);
        File lastRecordedFile = recordSample.getFile();
        // A leftover file with the same name is removed before recording starts.
        if (lastRecordedFile.exists()) {
            Log.info(TAG, "(delete)CameraActivity.java: " + lastRecordedFile.toString());
            //noinspection ResultOfMethodCallIgnored
            lastRecordedFile.delete();
        }
        Log.info(TAG, "Saving to: " + lastRecordedFile.getAbsolutePath());
        mediaRecorder.setOutputFile(Uri.fromFile(lastRecordedFile).getPath());

        mediaRecorder.setPreviewDisplay(cameraPreview.getHolder().getSurface());

        mediaRecorder.setOnInfoListener(recorderCallbacks);
        mediaRecorder.setOnErrorListener(recorderCallbacks);

        // Prepare configured MediaRecorder
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException ise) {
            Log.error(TAG, "IllegalStateException preparing MediaRecorder: " + ise.getMessage());
            releaseMediaRecorder();
            return false;
        } catch (IOException ioe) {
            Log.error(TAG, "IOException preparing MediaRecorder: " + ioe.getMessage());
            Toast.makeText(this, R.string.camera_cant_save_video, Toast.LENGTH_SHORT).show();
            releaseMediaRecorder();
            return false;
        }

        // Stamped after prepare, just before start, so the elapsed time does not include setup.
        recordStartTime = System.currentTimeMillis();
        recordSamples.add(recordSample);

        return true;
    }

    /**
     * Does nothing when no recorder exists. Otherwise it resets and releases the recorder, then
     * reconnects the camera to take back the lock given up by unlock; a reconnect failure is only
     * logged.
     */
    private void releaseMediaRecorder() {
        Log.info(TAG, "releaseMediaRecorderAndReconnectCamera");

        if (mediaRecorder != null) {
            mediaRecorder.reset(); // clear recorder configuration
            mediaRecorder.release(); // release the recorder object
            mediaRecorder = null;
            try {
                if (camera != null) {
                    camera.reconnect();
                    Log.info(TAG, "camera succesfully reconnected");
                }
            } catch (IOException ex) {
                Log.error(TAG, "IOException reconnecting to camera service: " + ex.getMessage());
            }
        }
    }


    // /////////////////////////////////////////////////////////////////////////
    // BUTTON HELPERS
    // /////////////////////////////////////////////////////////////////////////
    static void showRecordButton(Button button) {
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.video_id_record);
        button.setClickable(true);
        button.setEnabled(true);
        button.setBackgroundResource(0);
        button.setTextColor(Color.WHITE);
    }

    /**
     * Turns the given button into an enabled reset action with the reset color; used for the
     * center button in the preview and after a gallery pick.
     */
    private void showResetButton(Button button) {
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.reset);
        button.setBackgroundResource(0);
        button.setClickable(true);
        button.setEnabled(true);
        button.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.video_id_reset));
    }

    /**
     * Turns the left button into an enabled delete action; setStatePlayElvavoMe disables it again
     * when the user has no video of their own.
     */
    private void showDeleteButton(Button button) {
        button.setVisibility(View.VISIBLE);
        button.setClickable(true);
        button.setEnabled(true);
        button.setText(R.string.DELETE);
        button.setBackground(null);
    }
}
