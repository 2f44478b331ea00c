/*
 * Shows a titled list dialog for choosing where a profile image or video comes from, gallery or
 * camera, with a third restore item when withRestore is set, and reports the choice to a CallBack
 * as a DialogSelect. show2 chooses the labels, the matching selections and the title from the
 * preview target, and showDialog maps the tapped index back into the selections. Label and
 * selection arrays are built side by side, so the same position must mean the same choice in both.
 */
package com.elvavo.elvavo.imageeditor;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.im.activity.ProfileImagePreviewActivity;
import com.welvetra.wispiapp.R;

public class PickMediaDialog {

    /**
     * Of these, the arrays below produce only the gallery, camera and delete values; the restore
     * label maps to a delete value.
     */
    public enum DialogSelect {
        SELECT_IMAGE_FROM_GALLERY,
        SELECT_VIDEO_FROM_GALLERY,
        SELECT_IMAGE_FROM_CAMERA,
        SELECT_VIDEO_FROM_CAMERA,
        SELECT_CANCEL,
        SELECT_DELETE_IMAGE,
        SELECT_DELETE_VIDEO
    }

    public interface CallBack {
        void onSelect(DialogSelect select);
    }

    /**
     * Order is gallery, camera, then restore, matching getImageSelections position for position;
     * withRestore adds the third label.
     */
    private static CharSequence[] getPickLabels(final Context context, boolean withRestore) {
        return withRestore
                ? new String[]{context.getString(R.string.from_gallery),
                context.getString(R.string.from_camera), context.getString(R.string.profile_restore)}
                : new String[]{context.getString(R.string.from_gallery),
                context.getString(R.string.from_camera)};
    }

    /**
     * Builds exactly the same labels as getPickLabels; the video case differs only in the
     * selections these labels are paired with.
     */
    private static CharSequence[] getPickLabelsForVideo(final Context context, boolean withRestore) {
        return withRestore
                ? new String[]{context.getString(R.string.from_gallery),
                context.getString(R.string.from_camera), context.getString(R.string.profile_restore)}
                : new String[]{context.getString(R.string.from_gallery),
                context.getString(R.string.from_camera)};
    }

    private static DialogSelect[] getImageSelections(boolean withRestore) {
        return withRestore
                ? new DialogSelect[]{DialogSelect.SELECT_IMAGE_FROM_GALLERY,
                DialogSelect.SELECT_IMAGE_FROM_CAMERA, DialogSelect.SELECT_DELETE_IMAGE}
                : new DialogSelect[]{DialogSelect.SELECT_IMAGE_FROM_GALLERY,
                DialogSelect.SELECT_IMAGE_FROM_CAMERA};
    }

    /**
     * Same layout as getImageSelections but with the video values, so index 2 is
     * SELECT_DELETE_VIDEO when withRestore is set.
     */
    private static DialogSelect[] getVideoSelections(boolean withRestore) {
        return withRestore
                ? new DialogSelect[]{DialogSelect.SELECT_VIDEO_FROM_GALLERY,
                DialogSelect.SELECT_VIDEO_FROM_CAMERA, DialogSelect.SELECT_DELETE_VIDEO}
                : new DialogSelect[]{DialogSelect.SELECT_VIDEO_FROM_GALLERY,
                DialogSelect.SELECT_VIDEO_FROM_CAMERA};
    }

    /**
     * PROFILE_COVER_VIDEO gets video selections, while PROFILE_AVATAR and every other target get
     * image selections, each with its own title; a null previewTarget throws NullPointerException
     * at the switch.
     */
    public static void show2(final Context context, boolean withRestore,
                             ProfileImagePreviewActivity.PreviewTarget previewTarget, final CallBack callBack) {
        CharSequence[] str;
        DialogSelect[] selections;
        String msg;
        switch (previewTarget) {
            case PROFILE_COVER_VIDEO:
                str = getPickLabelsForVideo(context, withRestore);
                selections = getVideoSelections(withRestore);
                msg = context.getResources().getString(R.string.video_profile);
                break;
            case PROFILE_AVATAR:
                msg = context.getResources().getString(R.string.avatar_profile);
                str = getPickLabels(context, withRestore);
                selections = getImageSelections(withRestore);
                break;
            default:
                msg = context.getResources().getString(R.string.profile_set_profile_image);
                str = getPickLabels(context, withRestore);
                selections = getImageSelections(withRestore);
                break;
        }

        showDialog(context, str, selections, msg, callBack);
    }

    private static void showDialog(final Context context, CharSequence[] str, final DialogSelect[] selections, String msg,
                                   final CallBack callBack) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index into str, so with withRestore set, tapping the
                // restore label at index 2 reports the delete value at selections[2].
                callBack.onSelect(selections[which]);
                dialog.dismiss();
            }
        };
        AlertDialog.Builder dialogBuilder = ElvavoDialogFactory.getInstance().newBuilder(context);
        dialogBuilder.setTitle(msg);
        if (dialogBuilder != null) {
            dialogBuilder.setItems(str, listener).create().show();
        }
    }
}
