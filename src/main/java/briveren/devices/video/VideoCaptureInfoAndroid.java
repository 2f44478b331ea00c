/*
 * Wraps the legacy android.hardware.Camera API to count cameras, open one by index, list its frame
 * sizes, apply a preview format and size, and report its facing, orientation, name and fps range.
 * intializeVideoCaptureInfo must run first, since it sets the camera count and allocates
 * cameraInfo. prepareCameraInfo then opens a camera and records its index. selectFormat fills in
 * the fps values. All getters share cameraIndex and return -1 or a placeholder string while it is
 * negative.
 */
package briveren.devices.video;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

public class VideoCaptureInfoAndroid {
    private static final String TAG = "JAVA-VideoCaptureInfo";
    private int numberOfCameras = 0;
    private Camera.CameraInfo cameraInfo;
    private List<Camera.Size> supportedSizes;
    /**
     * Serves as the open-camera flag: -1 means none is selected.
     */
    private int cameraIndex = -1;
    /**
     * This and minFps stay -1 until selectFormat succeeds.
     */
    private int maxFps = -1;
    private int minFps = -1;

    Camera activeCamera = null;

    /**
     * Returns the camera count, or -1 if the query throws; cameraInfo is only allocated here, and
     * openCamera needs it.
     */
    private int intializeVideoCaptureInfo() {
        try {
            numberOfCameras = Camera.getNumberOfCameras();
            cameraInfo = new Camera.CameraInfo();
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to initialize the capture device ", e);
            return -1;
        }
        Log.i(TAG, "Number of available cameras: " + numberOfCameras);
        return numberOfCameras;
    }

    private int prepareCameraInfo(int index) {
        // With two cameras, index 2 is rejected here, before any camera is closed.
        if (index >= numberOfCameras) {
            Log.e(TAG, "Camera index (" + index + ") is out of range");
            cameraIndex = -1;
            return -1;
        }
        if (cameraIndex >= 0) {
            // closeCamera if the camera is open
            closeCamera();
        }

        cameraIndex = index;
        int ret = openCamera(index);
        // Resetting the index on failure makes every getter report that no camera is selected.
        if (ret != 0) {
            cameraIndex = -1;
        }
        return ret;
    }

    private int openCamera(int index) {
        try {
            if (cameraIndex >= 0) {
                // closeCamera if the camera is open
                closeCamera();
            }
            activeCamera = Camera.open(index);
            Camera.getCameraInfo(index, cameraInfo);
            Camera.Parameters params = activeCamera.getParameters();
            // This can be null when the camera lists no separate video sizes, so preview sizes are
            // used instead.
            supportedSizes = params.getSupportedVideoSizes();
            if (supportedSizes == null) {
                supportedSizes = params.getSupportedPreviewSizes();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to open camera with index " + index, e);
            return -1; // Couldn't open camera
        }

        return 0;
    }

    private int closeCamera() {
        // Closing when nothing is open counts as success and returns 0.
        if(activeCamera == null || cameraIndex < 0) {
            Log.i( TAG, "closeCamera(): No open camera !");
            return 0;
        }

        try {
            activeCamera.release();
            return 0;
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to close the camera !", e);
            return -1;
        }
    }

    private int selectFormat(int width, int height, int format) {
        if (cameraIndex < 0) return -1;
        int ret = 0;
        try {
            // Format and size are applied in one setParameters call, so a rejected combination
            // ends in the catch with -1 and leaves the fps fields unchanged.
            Camera.Parameters params = activeCamera.getParameters();
            params.setPreviewFormat(format);
            params.setPreviewSize(width, height);
            activeCamera.setParameters(params);
            int range[] = new int[2];
            // The range is read from the local params object after it was applied; under the
            // Camera API, element 0 is the minimum and element 1 the maximum, both scaled by 1000.
            params.getPreviewFpsRange(range);
            minFps = range[0];
            maxFps = range[1];
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to select the camera with resolution " + width + "x" + height + "and pixel format " + format, e);
            ret = -1;
        }
        return ret;
    }

    private int getCameraPosition() {
        if (cameraIndex < 0) return -1;

        // Back-facing maps to 0; any other facing maps to 1.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            return 0;

        return 1;
    }

    private int getCameraOrientation() {
        if (cameraIndex < 0) return -1;
        int orientation = cameraInfo.orientation;
        return orientation;
    }

    private String getDeviceName() {
        if (cameraIndex < 0) return "No camera selected";

        // For example, index 1, front-facing, orientation 270 gives "Camera 1, Facing front,
        // Orientation 270".
        return new StringBuilder()
                .append("Camera ")
                .append(cameraIndex)
                .append(", Facing ")
                .append((cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT?"front":"back"))
                .append(", Orientation ")
                .append(cameraInfo.orientation)
                .toString();
    }

    private String getDeviceID() {
        if (cameraIndex < 0) return "No camera selected";
        return new StringBuilder()
                .append("Camera_")
                .append(cameraIndex)
                .toString();
    }

    private int getNumberOfCameras() {
        // The count is known right after initialization, but this still returns -1 until a camera
        // is selected.
        if (cameraIndex < 0) return -1;
        return numberOfCameras;
    }

    private int getNumberOfSupportedSizes() {
        if (cameraIndex < 0) return -1;
        return supportedSizes!=null? supportedSizes.size(): 0;
    }

    private int getFrameWidth(int sizeIdx) {
        if (cameraIndex < 0 || supportedSizes == null) return -1;
        // With three sizes listed, sizeIdx 3 returns -1.
        if (sizeIdx >= supportedSizes.size()) return -1;
        return supportedSizes.get(sizeIdx).width;
    }

    private int getFrameHeight(int sizeIdx) {
        if (cameraIndex < 0 || supportedSizes == null) return -1;
        if (sizeIdx >= supportedSizes.size()) return -1;
        return supportedSizes.get(sizeIdx).height;
    }

    private int getNumberOfFpsRanges() {
        if (cameraIndex < 0) return -1;
        // Reports one range, the one that selectFormat read.
        return 1;
    }

    private int getMinFps() {
        if (cameraIndex < 0) return -1;
        return minFps;
    }

    private int getMaxFps() {
        if (cameraIndex < 0) return -1;
        return maxFps;
    }
}
