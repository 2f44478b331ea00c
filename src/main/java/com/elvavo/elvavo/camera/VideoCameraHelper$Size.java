package com.elvavo.elvavo.camera;

import android.hardware.Camera;

/**
 * A mutable width and height pair.
 */
class VideoCameraHelper$Size {

    public int width, height;

    public VideoCameraHelper$Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public VideoCameraHelper$Size(Camera.Size size) {
        this.width = size.width;
        this.height = size.height;
    }
}
