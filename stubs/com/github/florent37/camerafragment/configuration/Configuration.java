// Stand-in for florent37's CameraFragment library (com.github.florent37:camerafragment, not served by any registry): the camera settings a fragment is created with.
package com.github.florent37.camerafragment.configuration;

import java.io.Serializable;

public final class Configuration implements Serializable {
    public static final int CAMERA_FACE_FRONT = 6;
    public static final int CAMERA_FACE_REAR = 7;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;
    public static final int FLASH_MODE_AUTO = 3;
    public static final int MEDIA_QUALITY_AUTO = 10;

    private int camera = CAMERA_FACE_REAR;
    private int flashMode = FLASH_MODE_AUTO;
    private int photoQuality = MEDIA_QUALITY_AUTO;
    private int videoQuality = MEDIA_QUALITY_AUTO;

    public int getCamera() {
        return camera;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public static class Builder {
        private final Configuration configuration = new Configuration();

        public Builder setCamera(int camera) {
            configuration.camera = camera;
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            configuration.flashMode = flashMode;
            return this;
        }

        public Builder setPhotoQuality(int quality) {
            configuration.photoQuality = quality;
            return this;
        }

        public Builder setVideoQuality(int quality) {
            configuration.videoQuality = quality;
            return this;
        }

        public Configuration build() {
            return configuration;
        }
    }
}
