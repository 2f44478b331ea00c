/*
 * Builds Intents for picking, fetching and viewing media, for the system camera, and for the app's
 * own profile preview, in-app camera and multi-media edit screens. Each method is static and keeps
 * no state. The Type enum supplies the MIME pattern that the pick, get-content and view intents
 * declare.
 */
package com.elvavo.elvavo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.common.collect.Lists;
import com.elvavo.elvavo.camera.chat_camera.CameraActivityNew;
import com.elvavo.elvavo.events.room.ShareMediaEvent;
import com.elvavo.elvavo.im.activity.ProfileImagePreviewActivity;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.multiplemediaselect.multimediaedit.MultiMediaEditActivity;
import com.elvavo.elvavo.main.MainActivity$SwitchContentOptions;

public class IntentManager {
    private static final String TAG = IntentManager.class.getSimpleName();

    /**
     * Maps each media kind to a MIME wildcard; ANY matches every type.
     */
    public enum Type {
        AUDIO("audio/*"),
        VIDEO("video/*"),
        IMAGE("image/*"),
        ANY("*/*");

        private String value;

        Type(String value) {
            this.value = value;
        }

        public String getMimeType() {
            return value;
        }
    }

    public static Intent createPickIntent(Type type) {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType(type.getMimeType());
        return intent;
    }

    public static Intent createGetContentIntent(Type type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType(type.getMimeType());
        return intent;
    }

    public static Intent createViewIntent(Type type, Uri mediaUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // setDataAndType sets the data and type together, so mediaUri, not the constructor's image
        // collection URI, is the data the viewer receives.
        intent.setDataAndType(mediaUri, type.getMimeType());
        return intent;
    }

    public static Intent createProfileImagePreviewIntent(Context context, Uri uri) {
        Intent intent = new Intent();
        intent.setClass(context, ProfileImagePreviewActivity.class);
        // With CLEAR_TOP, if the preview activity is already in the task, the activities above it
        // are closed instead of a second copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ProfileImagePreviewActivity.INPUT_URI_EXTRA, uri);
        return intent;
    }


    /**
     * For Camera Attach
     * Create intent to start the system camera
     */
    public static Intent createImageCaptureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grant flags cover content URIs the intent carries, such as an output URI a caller
        // adds before launching.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("orientation", 0);
        return intent;
    }

    /**
     * For the in-app camera
     */
    public static Intent createCameraIntent(Context context){
        Intent intent = new Intent(context, CameraActivityNew.class);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("orientation", 0);
        return intent;
    }

    /**
     *
     * send selected items to Multiple Media Edit
     * @param context
     * @param event event holding the selected media items
     * @param sourceRoomId
     */
    public static Intent createMultiMediaEditIntent(Context context, ShareMediaEvent event, String sourceRoomId){
        Intent multiMediaIntent = new Intent(context, MultiMediaEditActivity.class);
        // Lists.newArrayList copies the event's media objects into an ArrayList, which putExtra
        // stores as a Serializable extra, so each element must itself be serializable.
        multiMediaIntent.putExtra("selected_items", Lists.newArrayList(event.getMediaObjects()));
        multiMediaIntent.putExtra("edit_room_id", sourceRoomId);
        // Only the ordinal is stored, so the receiver depends on the enum's declaration order, and
        // reordering its constants changes which option this value selects.
        multiMediaIntent.putExtra("com.elvavo.elvavo.open_slide_menu", MainActivity$SwitchContentOptions.OPEN_SLIDE_MENU_CHATS.ordinal());
        return multiMediaIntent;
    }
}
