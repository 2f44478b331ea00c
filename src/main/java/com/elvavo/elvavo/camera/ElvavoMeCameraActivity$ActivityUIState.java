/*
 * Screen states the activity steps through, from playback and recording to upload.
 */
package com.elvavo.elvavo.camera;

public enum ElvavoMeCameraActivity$ActivityUIState {
    PLAY_ELVAVO_ME,
    LIVE_RECORDING,
    PAUSED_RECORDING,
    PREVIEW_BEFORE_UPLOAD,
    COMPILATION_IN_PROGRESS,
    UPLOAD_IN_PROGRESS,
    UPLOADED
}
