/*
 * Resumes a media action once a permission request it waited on is reported. The broadcast carries
 * the request code and a granted flag. When permission is granted, the code selects an avatar or
 * cover picker task, or a video camera action, on the fragment.
 */
package com.elvavo.elvavo.ui.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvavo.elvavo.camera.VideoCameraHelper;
import com.elvavo.elvavo.imageeditor.PickMediaSession;

class AccountFragment$PermissionReceiver extends BroadcastReceiver {
    final AccountFragment fragment;

    AccountFragment$PermissionReceiver(AccountFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int requestCode = intent.getIntExtra("com.elvavo.elvavo.broadcast.extra.request_code", -1);
        boolean result = intent.getBooleanExtra("com.elvavo.elvavo.broadcast.extra.permissions_result", false);
        // Denied or missing results stop here, so nothing opens.
        if (!result) {
            return;
        }

        // Codes 401 and 402 pick the avatar from the gallery or camera, 403 and 404 do the same
        // for the cover, and 406 to 409 open the video camera in the named mode. Any other code,
        // including the -1 used when the extra is absent, does nothing.
        switch (requestCode) {
            case 401:
                // Gallery tasks are started with request code 897 and camera tasks with 899.
                PickMediaSession.start(fragment,
                        fragment.createPickerBuilder(PickMediaSession.ImageType.PROFILE_AVATAR),
                        PickMediaSession.Task.GALLERY, 897);
                break;
            case 402:
                PickMediaSession.start(fragment,
                        fragment.createPickerBuilder(PickMediaSession.ImageType.PROFILE_AVATAR),
                        PickMediaSession.Task.CAMERA, 899);
                break;
            case 403:
                PickMediaSession.start(fragment,
                        fragment.createPickerBuilder(PickMediaSession.ImageType.PROFILE_COVER),
                        PickMediaSession.Task.GALLERY, 897);
                break;
            case 404:
                PickMediaSession.start(fragment,
                        fragment.createPickerBuilder(PickMediaSession.ImageType.PROFILE_COVER),
                        PickMediaSession.Task.CAMERA, 899);
                break;
            case 406:
                fragment.openVideoCamera(VideoCameraHelper.Type.GALLERY);
                break;
            case 407:
                fragment.openVideoCamera(VideoCameraHelper.Type.RECORD);
                break;
            case 408:
                fragment.openVideoCamera(VideoCameraHelper.Type.DELETE);
                break;
            case 409:
                fragment.openVideoCamera(VideoCameraHelper.Type.DEFAULT);
                break;
            default:
                break;
        }
    }
}
