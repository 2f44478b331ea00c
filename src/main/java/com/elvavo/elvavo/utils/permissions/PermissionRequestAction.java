/*
 * Maps each user action to the runtime permission strings it needs. It also maps a single
 * permission to the label and description resources of its group, for the settings dialog. Both
 * resource lookups switch on the group that groupOf picks, so a label and its description always
 * agree. A permission groupOf does not list, or a null one, ends up in storage.
 */
package com.elvavo.elvavo.utils.permissions;

import android.Manifest;

import com.welvetra.wispiapp.R;

/**
 * A user action and the runtime permissions it needs. Screens ask for all permissions of an action
 * at once (BaseFragmentActivity.requestPermissionAction) and check them together (hasAllPermissions).
 */
public enum PermissionRequestAction {
    WriteExternal(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    ReadExternal(Manifest.permission.READ_EXTERNAL_STORAGE),
    UseCamera(Manifest.permission.CAMERA),
    // Voice messages are recorded to a file, so recording needs storage as well.
    RecordAudio(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
    UseMicrophone(Manifest.permission.RECORD_AUDIO),
    VideoCall(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA),
    /**
     * Both contact permissions are asked for together, and both map to the contacts group.
     */
    AccessContact(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS),
    /**
     * groupOf puts GET_ACCOUNTS in the contacts group, so its dialog text is the contacts label.
     */
    AccessAccount(Manifest.permission.GET_ACCOUNTS),
    ReadPhoneState(Manifest.permission.READ_PHONE_STATE),
    /**
     * Fine and coarse location are requested as a pair, and both fall in the location group.
     */
    GetLocation(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
    /**
     * Its two permissions fall into different groups, contacts and storage, so they get different
     * labels and descriptions.
     */
    GoogleDrive(Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE),
    BackupRestore(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

    /**
     * The array keeps the order of the constructor arguments and is only handed out as copies.
     */
    private final String[] permissions;

    PermissionRequestAction(String... permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        // Returns a clone, so a caller that changes the array cannot alter the action for everyone
        // else. For example, VideoCall returns a fresh two-element array on every call.
        return permissions.clone();
    }

    /**
     * String resource naming the permission group of the given permission, for the settings dialog.
     */
    public static int getGroupLabel(String permission) {
        // STORAGE shares the default branch, so any group without its own case gets the storage
        // label.
        switch (groupOf(permission)) {
            case CONTACTS:
                return R.string.permission_group_label_contacts;
            case CAMERA:
                return R.string.permission_group_label_camera;
            case MICROPHONE:
                return R.string.permission_group_label_microphone;
            case PHONE:
                return R.string.permission_group_label_phone;
            case LOCATION:
                return R.string.permission_group_label_location;
            case STORAGE:
            default:
                return R.string.permission_group_label_storage;
        }
    }

    /**
     * String resource saying what the app does with the permission group of the given permission.
     */
    public static int getGroupDescription(String permission) {
        // Uses the same grouping as getGroupLabel, so the description always matches the label
        // shown next to it.
        switch (groupOf(permission)) {
            case CONTACTS:
                return R.string.permission_group_description_contacts;
            case CAMERA:
                return R.string.permission_group_description_camera;
            case MICROPHONE:
                return R.string.permission_group_description_microphone;
            case PHONE:
                return R.string.permission_group_description_phone;
            case LOCATION:
                return R.string.permission_group_description_location;
            case STORAGE:
            default:
                return R.string.permission_group_description_storage;
        }
    }

    /**
     * A private grouping shared by both resource lookups; adding a group needs a case in each
     * switch.
     */
    private enum Group { CONTACTS, CAMERA, MICROPHONE, PHONE, LOCATION, STORAGE }

    private static Group groupOf(String permission) {
        // Checked first because switching on a null String throws a NullPointerException. Null is
        // answered as storage instead.
        if (permission == null) {
            return Group.STORAGE;
        }
        switch (permission) {
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                return Group.CONTACTS;
            case Manifest.permission.CAMERA:
                return Group.CAMERA;
            case Manifest.permission.RECORD_AUDIO:
                return Group.MICROPHONE;
            case Manifest.permission.READ_PHONE_STATE:
            // READ_PHONE_STATE and CALL_PHONE both give the phone label and description.
            case Manifest.permission.CALL_PHONE:
                return Group.PHONE;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return Group.LOCATION;
            // Every other permission lands here, including both external-storage ones. For
            // example, READ_EXTERNAL_STORAGE gives Group.STORAGE.
            default:
                return Group.STORAGE;
        }
    }
}
