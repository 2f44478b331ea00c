/*
 * Maps the choice made in the media picker dialog to the activity's mode and the matching action:
 * recording, a gallery pick through the centre button handler, or deletion through the left button
 * handler.
 */
package com.elvavo.elvavo.camera;

import com.elvavo.elvavo.imageeditor.PickMediaDialog;

class ElvavoMeCameraActivity$PickMediaCallback implements PickMediaDialog.CallBack {
    final ElvavoMeCameraActivity activity;

    ElvavoMeCameraActivity$PickMediaCallback(ElvavoMeCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(PickMediaDialog.DialogSelect select) {
        switch(select) {
        case SELECT_VIDEO_FROM_CAMERA:
            // Recording can only be chosen from PLAY_ELVAVO_ME. In any other state the choice is
            // ignored and mode is left unchanged.
            if(this.activity.uiState == ElvavoMeCameraActivity$ActivityUIState.PLAY_ELVAVO_ME) {
                this.activity.mode = VideoCameraHelper.Type.RECORD;
                this.activity.setStateRecordReady();
            }
            break;
        case SELECT_VIDEO_FROM_GALLERY:
            // Unlike recording, the gallery and delete choices set the mode and act in any UI
            // state.
            this.activity.mode = VideoCameraHelper.Type.GALLERY;
            this.activity.onCenterButtonClicked();
            break;
        case SELECT_DELETE_VIDEO:
            this.activity.mode = VideoCameraHelper.Type.DELETE;
            this.activity.onLeftButtonClicked();
        }

    }
}
