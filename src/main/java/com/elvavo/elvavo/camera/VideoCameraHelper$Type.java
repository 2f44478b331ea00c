package com.elvavo.elvavo.camera;

/**
 * Passed to the camera activity under "startCameraActivityExtra".
 */
public enum VideoCameraHelper$Type {
    DEFAULT, RECORD, GALLERY, DELETE
}
