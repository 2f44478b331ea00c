/*
 * Keeps a camera preview in step with the life of its drawing surface. swapCamera attaches a
 * camera, sets its preview size and turns the image to match the screen. resumePreview and
 * stopPreview record whether a preview is wanted. The surface callbacks use that record to start,
 * restart or pause the preview as the surface appears, changes or goes away.
 */
package com.elvavo.elvavo.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.elvavo.Log;

import java.io.IOException;

/**
 * Shows the preview of the open camera. The camera is handed in with swapCamera; the preview
 * starts when asked (resumePreview) or, with autoStart, as soon as the surface exists.
 */
class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";

    /**
     * When this is true, a newly created surface starts the preview without waiting for a
     * resumePreview call.
     */
    private final boolean autoStart;
    private Camera camera;
    private boolean surfaceReady;
    /**
     * This becomes true only after startPreview has returned without an error.
     */
    private boolean previewing;
    /**
     * Records whether a preview is wanted. It outlives a lost surface, so the preview can resume
     * once a new surface exists.
     */
    private boolean previewRequested;

    CameraPreview(Context context, boolean autoStart) {
        super(context);
        this.autoStart = autoStart;
        getHolder().addCallback(this);
    }

    /**
     * Takes over a newly opened camera (null drops the old one): picks the preview size the
     * helper finds best for recording and turns the picture to the screen's orientation.
     */
    void swapCamera(Camera newCamera, VideoCameraHelper helper) {
        // The preview is stopped only when a different camera comes in; passing the same camera
        // again leaves its preview running. Because stopPreview clears the request, a new camera
        // stays idle until resumePreview is called or a new surface is created with autoStart set.
        if (camera != null && camera != newCamera) {
            stopPreview();
        }
        camera = newCamera;
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            if (helper != null) {
                // The preview size is chosen to suit the best recording size. If no size is found,
                // the camera keeps its current preview size.
                VideoCameraHelper.Size size = helper.getBestPreviewVideoSize(params, helper.getBestRecordingVideoSize(params));
                if (size != null) {
                    params.setPreviewSize(size.width, size.height);
                    camera.setParameters(params);
                }
                camera.setDisplayOrientation(displayOrientation(helper.cameraId));
            }
            // If the surface does not exist yet, resumePreview attaches the display once it does.
            if (surfaceReady) {
                camera.setPreviewDisplay(getHolder());
            }
        } catch (IOException | RuntimeException e) {
            Log.error(TAG, "setting up the camera preview failed", e);
        }
    }

    /**
     * Works out the clockwise turn for setDisplayOrientation from the sensor's mounting angle and
     * the screen rotation. For example, a back camera mounted at 90 with the screen at 0 gives (90
     * - 0 + 360) % 360 = 90.
     */
    private int displayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int degrees;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera's image is mirrored, so the summed angle is taken away from 360.
            // Mounted at 270 with the screen at 90, this gives (360 - 0) % 360 = 0; the outer %
            // 360 turns 360 into 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    boolean isPreviewing() {
        return previewing;
    }

    /** Starts the preview now, or once the surface is ready. */
    void resumePreview() {
        previewRequested = true;
        // The request is recorded before this check, so a call made before the camera or the
        // surface is ready is not lost. surfaceCreated acts on it later.
        if (camera == null || !surfaceReady || previewing) {
            return;
        }
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
            // This is set only after startPreview succeeds. After a failure it stays false, so a
            // later call tries again.
            previewing = true;
        } catch (IOException | RuntimeException e) {
            Log.error(TAG, "starting the camera preview failed", e);
        }
    }

    void stopPreview() {
        previewRequested = false;
        if (camera != null && previewing) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.error(TAG, "stopping the camera preview failed", e);
            }
        }
        // This is cleared even if stopPreview threw, so the next resumePreview tries to start
        // again.
        previewing = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (autoStart || previewRequested) {
            resumePreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (previewing) {
            // The request is read before stopPreview, because stopPreview clears it.
            boolean restart = previewRequested;
            stopPreview();
            if (restart) {
                resumePreview();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The request is saved across stopPreview and put back afterwards, so a wanted preview
        // starts again in surfaceCreated.
        boolean wanted = previewRequested;
        stopPreview();
        previewRequested = wanted;
        surfaceReady = false;
    }
}
