/*
 * Sizes every child to fill this view group and, on each layout pass, starts the camera source on
 * the surface view's holder once a start is pending and the surface is available. Permission and
 * I/O failures from that start are logged and swallowed, so layout still completes.
 */
package com.elvavo.elvavo.qrscanner.camera;

import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.vision.CameraSource;
import com.elvavo.Log;

import java.io.IOException;

import proguard.annotation.Keep;

@Keep
public class CameraSourcePreview extends ViewGroup {

    private static final String logTag = "CameraSourcePreview";

    private CameraSource cameraSource = null;
    private SurfaceView surfaceView;
    private boolean startPending;
    private boolean surfaceAvailable;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int layoutWidth = right - left;
        final int layoutHeight = bottom - top;
        final int width = layoutWidth;
        final int height = layoutHeight;

        // Each child gets the full bounds at origin 0,0, so the surface view covers the whole
        // preview.
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(0, 0, width, height);
        }

        // The start attempt runs after the children are laid out, so the surface view already has
        // its final size.
        try {
            startCameraIfReady();
        } catch (SecurityException se) {
            Log.debug(logTag, "Do not have permission to start the camera", se);
        } catch (IOException e) {
            Log.debug(logTag, "Could not start camera source.", e);
        }
    }

    private void startCameraIfReady() throws IOException, SecurityException {
        if (startPending && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            // This flag is cleared only after start returns, so a start that throws stays pending
            // and is retried on the next layout pass.
            startPending = false;
        }
    }

    protected CameraSourcePreview() {
        super(null);
    }
}
