/*
 * Runs a full-screen camera that records one photo or video and hands it back to the calling
 * activity as the result. onCreate wires the buttons, reads the target paths from the launching
 * intent and calls initCamera, which either installs a CameraFragmentCustom with listeners or asks
 * for permissions; a local broadcast with request code 302 retries it once they are granted. A tap
 * or a volume key calls captureMedia, and a long press switches to video and starts recording. The
 * fragment's state callbacks set videoMode, recording and the button icons, which the touch
 * handler and captureMedia then read. The camera type and flash mode are saved in onDestroy and
 * restored on the next initCamera.
 */
package com.elvavo.elvavo.camera.chat_camera;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.florent37.camerafragment.CameraFragmentApi;
import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.listeners.CameraFragmentControlsAdapter;
import com.github.florent37.camerafragment.listeners.CameraFragmentResultAdapter;
import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;
import com.github.florent37.camerafragment.listeners.CameraFragmentStateAdapter;
import com.github.florent37.camerafragment.listeners.CameraFragmentVideoRecordTextAdapter;
import com.elvavo.Log;
import com.elvavo.elvavo.ui.BaseFragmentActivity;
import com.elvavo.elvavo.utils.OrientationListener;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.permissions.PermissionRequestAction;
import com.welvetra.wispiapp.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FilenameUtils;

public class CameraActivityNew extends BaseFragmentActivity {

    /**
     * Used as the analytics screen class and the debug log tag.
     */
    private static final String TAG = CameraActivityNew.class.getSimpleName();

    /**
     * One interpolator is shared by every rotation animation.
     */
    private final Interpolator interpolator = new AccelerateInterpolator();
    /**
     * Both paths come from the launching intent and stay null when the extra is missing, which
     * makes captureMedia cancel.
     */
    private String saveImagePath;
    private String saveVideoPath;

    /**
     * Set by the fragment's record callbacks; the touch handler reads it on finger release.
     */
    AtomicBoolean recording = new AtomicBoolean(false);
    /**
     * Mirrors the fragment's current action, set only by the setup-for-photo and setup-for-video
     * callbacks.
     */
    boolean videoMode = false;

    private OrientationListener.ViewRotationListener orientationListener;

    ImageView flashButton;
    ImageView rotateButton;
    ImageView captureButton;
    TextView label;

    /**
     * Returns null until the transaction committed in initCamera has run, or while permissions are
     * still missing, so every caller checks for null.
     */
    private CameraFragmentCustom getCameraFragment(){
        return (CameraFragmentCustom) getSupportFragmentManager().findFragmentByTag("camera");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_screen);
        UiUtils.setStatusBarColor(getWindow(), R.color.black_50_transparent);

        this.flashButton = (ImageView) findViewById(R.id.flash);
        // Starts at a level the state callbacks never use (they set 0 to 2), so the icon stays at
        // this level until the fragment reports a flash state.
        flashButton.setImageLevel(3);
        this.label = (TextView) findViewById(R.id.label);
        flashButton.setOnClickListener(v -> toggleFlash());

        this.rotateButton = (ImageView) findViewById(R.id.rotate);
        rotateButton.setOnClickListener(v -> switchCamera());

        initCamera();

        Intent intent = getIntent();
        // Missing extras leave the path null rather than empty.
        if(intent.hasExtra("SAVE_IMAGE_TO_FILE_PATH_KEY"))
            saveImagePath = intent.getStringExtra("SAVE_IMAGE_TO_FILE_PATH_KEY");

        if(intent.hasExtra("SAVE_VIDEO_TO_FILE_PATH_KEY"))
            saveVideoPath = intent.getStringExtra("SAVE_VIDEO_TO_FILE_PATH_KEY");

        this.captureButton = (ImageView) findViewById(R.id.capture);

        // Tap captures in the current mode; a long press first asks the fragment for video mode,
        // then captures.
        final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(final MotionEvent e) {
                captureMedia();
                return true;
            }

            @Override
            public void onLongPress(final MotionEvent event) {
                super.onLongPress(event);
                startRecording();
                captureMedia();
            }

            @Override
            public boolean onSingleTapConfirmed(final MotionEvent event) {
                return true;
            }
        });

        // Stays disabled until the fragment reports a photo or video setup, so a press before the
        // camera is ready does nothing.
        captureButton.setEnabled(false);
        captureButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Finger release during a recording sends a second capture call to the fragment,
                // so a long press records until the finger is lifted.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (videoMode && recording.get()) {
                        captureMedia();
                    }
                }
                detector.onTouchEvent(event);
                // Consuming every event keeps the down, move and up sequence flowing to this
                // listener and the detector.
                return true;
            }
        });

        // Registered here and unregistered in onDestroy so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(permissionReceiver, new IntentFilter("com.elvavo.elvavo.broadcast.permission_result"));

        orientationListener = new OrientationListener.ViewRotationListener(this) {
            @Override
            public void onDirectionChanged(final OrientationListener.Direction direction) {
                super.onDirectionChanged(direction);
                final int rotation = this.getRotation();
                animateRotation(rotateButton, rotation);
                animateRotation(flashButton, rotation);
                // The recording-duration label shows only for the UP and DOWN directions and is
                // hidden for the others.
                label.setVisibility(direction == OrientationListener.Direction.UP
                        || direction == OrientationListener.Direction.DOWN ? View.VISIBLE : View.GONE);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Enabled in onStart and disabled in onStop, so orientation changes are only tracked while
        // the activity is visible.
        orientationListener.enable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logScreen(this, "Camera screen", TAG);
    }

    @Override
    protected void onStop() {
        super.onStop();
        orientationListener.disable();
    }

    @Override
    protected void onDestroy() {
        // The fragment is read before super.onDestroy so its camera type and flash mode can still
        // be saved for the next launch.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(permissionReceiver);
        final CameraFragmentCustom cameraFragment = getCameraFragment();
        if (cameraFragment != null) {
            PrefStore.putInt("com.elvavo.elvavo.camera.chat_camera.pref_camera_type", cameraFragment.getCameraType());
            PrefStore.putInt("com.elvavo.elvavo.camera.chat_camera.pref_flashlight_mode", cameraFragment.getFlashMode());
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            // Both volume keys act as a shutter; returning true consumes the key so the volume
            // does not change.
            case KeyEvent.KEYCODE_VOLUME_UP: {
                captureMedia();
                return true;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Defaults of -1 and false mean a broadcast without these extras never starts the
            // camera.
            final int requestCode = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
            final boolean granted = intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false);
            // Matches the request code passed to checkAndRequestPermissions in initCamera.
            if (requestCode == 302) {
                if (granted) {
                    initCamera();
                }
            }
        }
    };

    private void animateRotation(final View view, final int rotation) {
        // Animates from the view's current angle, so a change in the middle of an animation
        // continues from wherever the view is, for example from 45 to 90 degrees.
        final ValueAnimator animator = ValueAnimator.ofFloat(view.getRotation(), rotation);
        animator.addUpdateListener(animation -> view.setRotation((float) animation.getAnimatedValue()));
        animator.setInterpolator(interpolator);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Passes the fragment a directory and a base name for the capture; a path of /x/y/clip.mp4
     * gives the directory /x/y and the name clip.
     */
    final void captureMedia() {
        final CameraFragmentApi cameraFragment = getCameraFragment();
        if (cameraFragment != null) {
            final String path = videoMode ? saveVideoPath : saveImagePath;
            // Without a target path for the current mode the activity cancels and closes instead
            // of capturing.
            if (path == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            final File media = new File(path);
            cameraFragment.takePhotoOrCaptureVideo(new CameraFragmentResultAdapter() {
                // These callbacks are left empty; the result listener installed in initCamera is
                // the one that sets the activity result and finishes.
                @Override
                public void onVideoRecorded(final String filePath) {
                    // Do nothing
                }

                @Override
                public void onPhotoTaken(final byte[] image, final String s) {
                    // Do nothing
                }
            }, media.getParent(), FilenameUtils.getBaseName(media.getName()));
        }
    }

    /**
     * Switches the fragment back only when it is in video mode, so calling it in photo mode does
     * nothing.
     */
    final void stopRecording() {
        final CameraFragmentApi cameraFragment = getCameraFragment();
        if (cameraFragment != null && videoMode) {
            cameraFragment.switchActionPhotoVideo();
        }
    }

    /**
     * Switches only from photo mode; videoMode itself changes later, when the fragment calls
     * onCameraSetupForVideo.
     */
    final void startRecording() {
        final CameraFragmentApi cameraFragment = getCameraFragment();
        if (cameraFragment != null && !videoMode) {
            cameraFragment.switchActionPhotoVideo();
        }
    }

    private void switchCamera() {
        final CameraFragmentApi cameraFragment = getCameraFragment();
        if (cameraFragment != null) {
            cameraFragment.switchCameraTypeFrontBack();
        }
    }

    private void toggleFlash() {
        final CameraFragmentApi cameraFragment = getCameraFragment();
        if (cameraFragment != null) {
            cameraFragment.toggleFlashMode();
        }
    }

    /**
     * Builds a new camera fragment each time it runs, so the call from the permission receiver
     * replaces any earlier one in the same container.
     */
    public void initCamera() {
        if(hasAllPermissions(PermissionRequestAction.UseCamera)
                && hasAllPermissions(PermissionRequestAction.RecordAudio)
                && hasAllPermissions(PermissionRequestAction.WriteExternal)) {

            // Values saved in onDestroy take priority; the defaults apply on a first launch.
            final int cameraType = PrefStore.getIntOrDefault("com.elvavo.elvavo.camera.chat_camera.pref_camera_type", 7);
            final int flashMode = PrefStore.getIntOrDefault("com.elvavo.elvavo.camera.chat_camera.pref_flashlight_mode", 3);
            final Configuration configuration = new Configuration.Builder()
                    .setCamera(cameraType)
                    .setFlashMode(flashMode)
                    .setPhotoQuality(13)
                    .setVideoQuality(14)
                    .build();
            final CameraFragmentCustom cameraFragment = CameraFragmentCustom.newInstance(configuration);
            // The tag "camera" must match the one getCameraFragment looks up; commit runs
            // asynchronously, so the listeners below are attached to the instance directly.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.camera_container, cameraFragment, "camera")
                    .commit();

            if(cameraFragment != null) {
                cameraFragment.setResultListener(new CameraFragmentResultListener() {
                    @Override
                    public void onVideoRecorded(String filePath){
                        // The video result carries a Uri parsed from the raw file path.
                        Log.debug(TAG, "VIDEO_SAVE_PATH: " + filePath);
                        Intent intent = new Intent();
                        intent.setDataAndType(Uri.parse(filePath), "video/*");
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onPhotoTaken(final byte[] bytes, String filePath){
                        Intent intent = new Intent();
                        // The photo result carries a Uri built from the file by FileUtil, unlike
                        // the parsed path used for video.
                        intent.setDataAndType(FileUtil.getFileUri(CameraActivityNew.this, new File(filePath)), "image/*");
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });

                cameraFragment.setStateListener(new CameraFragmentStateAdapter() {
                    @Override
                    public void onCameraChanged(final int cameraId) {

                    }

                    @Override
                    public void onCurrentCameraBack() {
                        // Image levels select the icon: 0 for the back camera, 1 for the front.
                        rotateButton.setImageLevel(0);
                    }

                    @Override
                    public void onCurrentCameraFront() {
                        rotateButton.setImageLevel(1);
                    }

                    @Override
                    public void onFlashAuto() {
                        // Flash levels are 0 for on, 1 for off and 2 for auto.
                        flashButton.setImageLevel(2);
                        flashButton.invalidate();
                    }

                    @Override
                    public void onFlashOn() {
                        flashButton.setImageLevel(0);
                        flashButton.invalidate();
                    }

                    @Override
                    public void onFlashOff() {
                        flashButton.setImageLevel(1);
                        flashButton.invalidate();
                    }

                    // Both setups enable capture. The photo setup selects photo mode and the video setup
                    // selects video mode, which captureMedia and the touch handler read.
                    @Override
                    public void onCameraSetupForPhoto() {
                        captureButton.setEnabled(true);
                        videoMode = false;
                    }

                    @Override
                    public void onCameraSetupForVideo() {
                        captureButton.setEnabled(true);
                        videoMode = true;
                    }

                    @Override
                    public void onRecordStateVideoReadyForRecord() {
                    }

                    // Recording in progress marks recording and shows the recording drawable. Stopping
                    // clears both, then calls stopRecording.
                    @Override
                    public void onRecordStateVideoInProgress() {
                        recording.set(true);
                        captureButton.setImageResource(R.drawable.chat_circle_video);
                    }

                    @Override
                    public void onRecordStatePhoto() {

                    }

                    @Override
                    public void onStopVideoRecord() {
                        recording.set(false);
                        // Clearing the bitmap removes the recording drawable set in
                        // onRecordStateVideoInProgress.
                        captureButton.setImageBitmap(null);
                        stopRecording();
                    }

                    @Override
                    public void onStartVideoRecord(final File savedFile) {
                        recording.set(true);
                    }
                });

                cameraFragment.setControlsListener(new CameraFragmentControlsAdapter(){
                    @Override
                    public void lockControls() {
                        // Lock and unlock toggle all three buttons together.
                        captureButton.setEnabled(false);
                        flashButton.setEnabled(false);
                        rotateButton.setEnabled(false);
                    }

                    @Override
                    public void unLockControls() {
                        captureButton.setEnabled(true);
                        flashButton.setEnabled(true);
                        rotateButton.setEnabled(true);
                    }

                    @Override
                    public void allowCameraSwitching(final boolean lockControls) {
                        // A true flag enables the rotate button and false disables it.
                        rotateButton.setEnabled(lockControls);
                    }

                    @Override
                    public void allowRecord(final boolean lockControls) {
                    }

                    @Override
                    public void setMediaActionSwitchVisible(final boolean lockControls) {
                    }
                });

                cameraFragment.setTextListener(new CameraFragmentVideoRecordTextAdapter() {

                    @Override
                    public void setRecordDurationText(String text) {
                        // Only the duration text is shown; the size and visibility callbacks are
                        // ignored.
                        label.setText(text);
                    }

                    @Override
                    public void setRecordSizeText(long timeMillis, String text) {

                    }

                    @Override
                    public void setRecordSizeTextVisible(boolean rotated) {

                    }

                    @Override
                    public void setRecordDurationTextVisible(boolean hide) {

                    }
                });
            }
        } else {
            // The same three permissions checked above; the result comes back through
            // permissionReceiver with code 302.
            final String[] permissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO};
            checkAndRequestPermissions(permissions, 302);
        }
    }
}
