// Stand-in for florent37's CameraFragment library (com.github.florent37:camerafragment, not served by any registry):
// the camera is a device not rebuilt here. The fragment keeps the camera, flash and photo/video state and reports it
// as the real one does; a photo is a black JPEG of the preview size written where asked, and a video recording is
// an empty file.
package com.github.florent37.camerafragment.internal.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.florent37.camerafragment.CameraFragmentApi;
import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.internal.utils.Size;
import com.github.florent37.camerafragment.listeners.CameraFragmentControlsListener;
import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;
import com.github.florent37.camerafragment.listeners.CameraFragmentStateListener;
import com.github.florent37.camerafragment.listeners.CameraFragmentVideoRecordTextListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds the camera, flash and photo/video state, starting from the Configuration passed through
 * newInstance's arguments (or the defaults when none is given), and reports that state to the
 * listeners once the posted preview step runs. In video mode, each takePhotoOrCaptureVideo call
 * alternately starts and stops one recording, and photo/video switching is refused while a
 * recording is open. Unlike the library's fragment, the preview size here is fixed at 1280x720
 * instead of being chosen from the camera's sizes, and the duration text is set to 00:00 once and
 * never counts up while recording.
 */
public abstract class BaseAnncaFragment extends Fragment implements CameraFragmentApi {
    private static final String ARG_CONFIGURATION = "camera_fragment_configuration";
    private static final Size PREVIEW_SIZE = new Size(1280, 720);

    private Configuration configuration = new Configuration.Builder().build();
    private int cameraType;
    private int flashMode;
    private boolean videoMode;
    private File recordingFile;

    private CameraFragmentStateListener stateListener;
    private CameraFragmentVideoRecordTextListener textListener;
    private CameraFragmentControlsListener controlsListener;
    private CameraFragmentResultListener resultListener;

    public static BaseAnncaFragment newInstance(BaseAnncaFragment fragment, Configuration configuration) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONFIGURATION, configuration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getSerializable(ARG_CONFIGURATION) instanceof Configuration) {
            configuration = (Configuration) args.getSerializable(ARG_CONFIGURATION);
        }
        cameraType = configuration.getCamera();
        flashMode = configuration.getFlashMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The preview opens after the host has finished its own view setup, as a real camera opens asynchronously.
        view.post(() -> {
            if (getView() == view) {
                onPreviewSizeChosen(view, PREVIEW_SIZE);
                reportState();
            }
        });
    }

    /** Called once the camera preview has its size. */
    protected void onPreviewSizeChosen(View view, Size previewSize) {
    }

    /** Whether the camera2 API is used on this device. */
    protected boolean useCamera2() {
        return true;
    }

    public int getCameraType() {
        return cameraType;
    }

    public int getFlashMode() {
        return flashMode;
    }

    @Override
    public void takePhotoOrCaptureVideo(CameraFragmentResultListener callback, String directoryPath, String fileName) {
        File directory = directoryPath != null ? new File(directoryPath) : getContext().getCacheDir();
        String name = fileName != null ? fileName : "camera_" + System.currentTimeMillis();
        if (!videoMode) {
            File photo = new File(directory, name + ".jpg");
            byte[] jpeg = blackJpeg();
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(jpeg);
            } catch (IOException e) {
                return;
            }
            if (callback != null) callback.onPhotoTaken(jpeg, photo.getAbsolutePath());
            if (resultListener != null) resultListener.onPhotoTaken(jpeg, photo.getAbsolutePath());
        } else if (recordingFile == null) {
            File video = new File(directory, name + ".mp4");
            try {
                if (!video.exists() && !video.createNewFile()) {
                    return;
                }
            } catch (IOException e) {
                return;
            }
            recordingFile = video;
            if (stateListener != null) {
                stateListener.onStartVideoRecord(video);
                stateListener.onRecordStateVideoInProgress();
            }
            if (controlsListener != null) controlsListener.allowCameraSwitching(false);
            if (textListener != null) {
                textListener.setRecordDurationText("00:00");
                textListener.setRecordDurationTextVisible(true);
            }
        } else {
            File video = recordingFile;
            recordingFile = null;
            if (stateListener != null) {
                stateListener.onStopVideoRecord();
                stateListener.onRecordStateVideoReadyForRecord();
            }
            if (controlsListener != null) controlsListener.allowCameraSwitching(true);
            if (textListener != null) textListener.setRecordDurationTextVisible(false);
            if (callback != null) callback.onVideoRecorded(video.getAbsolutePath());
            if (resultListener != null) resultListener.onVideoRecorded(video.getAbsolutePath());
        }
    }

    @Override
    public void switchCameraTypeFrontBack() {
        cameraType = cameraType == Configuration.CAMERA_FACE_FRONT
                ? Configuration.CAMERA_FACE_REAR : Configuration.CAMERA_FACE_FRONT;
        reportCamera();
    }

    @Override
    public void switchActionPhotoVideo() {
        if (recordingFile != null) {
            return;
        }
        videoMode = !videoMode;
        reportMode();
    }

    @Override
    public void toggleFlashMode() {
        switch (flashMode) {
            case Configuration.FLASH_MODE_AUTO:
                flashMode = Configuration.FLASH_MODE_ON;
                break;
            case Configuration.FLASH_MODE_ON:
                flashMode = Configuration.FLASH_MODE_OFF;
                break;
            default:
                flashMode = Configuration.FLASH_MODE_AUTO;
        }
        reportFlash();
    }

    @Override
    public void setStateListener(CameraFragmentStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void setTextListener(CameraFragmentVideoRecordTextListener textListener) {
        this.textListener = textListener;
    }

    @Override
    public void setControlsListener(CameraFragmentControlsListener controlsListener) {
        this.controlsListener = controlsListener;
    }

    @Override
    public void setResultListener(CameraFragmentResultListener resultListener) {
        this.resultListener = resultListener;
    }

    private void reportState() {
        reportCamera();
        reportFlash();
        reportMode();
        if (controlsListener != null) controlsListener.unLockControls();
    }

    private void reportCamera() {
        if (stateListener == null) return;
        stateListener.onCameraChanged(cameraType);
        if (cameraType == Configuration.CAMERA_FACE_FRONT) {
            stateListener.onCurrentCameraFront();
        } else {
            stateListener.onCurrentCameraBack();
        }
    }

    private void reportFlash() {
        if (stateListener == null) return;
        if (flashMode == Configuration.FLASH_MODE_ON) {
            stateListener.onFlashOn();
        } else if (flashMode == Configuration.FLASH_MODE_OFF) {
            stateListener.onFlashOff();
        } else {
            stateListener.onFlashAuto();
        }
    }

    private void reportMode() {
        if (stateListener == null) return;
        if (videoMode) {
            stateListener.onCameraSetupForVideo();
            stateListener.onRecordStateVideoReadyForRecord();
        } else {
            stateListener.onCameraSetupForPhoto();
            stateListener.onRecordStatePhoto();
        }
    }

    private static byte[] blackJpeg() {
        Bitmap bitmap = Bitmap.createBitmap(PREVIEW_SIZE.getWidth(), PREVIEW_SIZE.getHeight(), Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
