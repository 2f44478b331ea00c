/*
 * Turns messages posted by the upload, conversion, delete and playback callbacks into changes on
 * the camera activity, on the thread whose looper this handler was created on. Each message's what
 * field is an ordinal of the handler enum, and obj or arg1 carries the payload. The activity is
 * held weakly, and UI work runs only while it still exists, has not saved its state and is not
 * finishing. Upload outcomes that arrive without a usable UI are recorded in PrefStore instead of
 * being dropped. A finished delete updates the cache and broadcasts whatever the UI state.
 */
package com.elvavo.elvavo.camera;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.elvavo.utils.PrefStore;
import com.welvetra.wispiapp.R;

import java.lang.ref.WeakReference;

/**
 * Handles conversion, upload, delete and playback messages for the activity.
 */
class ElvavoMeCameraActivity$MHandler extends Handler
{
    /**
     * Weak, so a message still queued after the activity is destroyed does not keep it in memory;
     * get() then returns null.
     */
    private WeakReference<ElvavoMeCameraActivity> activityRef;

    ElvavoMeCameraActivity$MHandler(ElvavoMeCameraActivity activity)
    {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg)
    {

        final ElvavoMeCameraActivity activity = activityRef.get();
        // False when the activity is gone, has saved its instance state or is finishing; every UI
        // branch below checks it before touching views or dialogs.
        boolean canUpdateUi = (activity != null && !activity.stateSaved && !activity.isFinishing());


        // msg.what must be a valid ordinal, as the senders produce with ordinal(); any other value
        // throws ArrayIndexOutOfBoundsException, and reordering the enum constants changes which
        // case a number selects.
        switch(ElvavoMeCameraActivity$MHandlerEnum.values()[msg.what])
        {
            case UPLOAD_PROGRESS:
                if (canUpdateUi)
                {
                    // obj holds a boxed Integer percentage from the upload listener; a null obj
                    // would throw while unboxing.
                    int progress = (int) msg.obj;
                    Log.debug(ElvavoMeCameraActivity.getLogTag(), "set progress " + progress + "%");
                    if (activity.uploadDialog == null)
                    {
                        // This runs on the first progress message, when there is no dialog yet;
                        // the call must leave uploadDialog non-null, since the next line
                        // dereferences it.
                        activity.setStateUploadInProgress();
                    }

                    activity.uploadDialog.setProgress(progress);
                }
                break;
            case UPLOAD_COMPLETE:
                Log.debug(ElvavoMeCameraActivity.getLogTag(), "Upload Complete");
                if (canUpdateUi)
                {
                    activity.setStatePreviewBeforeUpload();
                    activity.showUploadComplete();
                    // Set after both calls, so UPLOADED is the final state whatever
                    // setStatePreviewBeforeUpload assigned.
                    activity.uiState = ElvavoMeCameraActivity$ActivityUIState.UPLOADED;
                }
                else
                {
                    Log.debug(ElvavoMeCameraActivity.getLogTag(), "Can't do UI work. Saving message in PrefStore");
                    // Value 1 marks a missed completion and the failure branch writes 2 under the
                    // same key, so the later of the two outcomes wins.
                    PrefStore.putInt("com.elvavo.elvavo.MaaiimeCameraActivity.important_event_missed", 1);
                }
                break;
            case UPLOAD_FAILED:
                Log.debug(ElvavoMeCameraActivity.getLogTag(), "Upload Failed");
                if (canUpdateUi)
                {
                    activity.setStatePreviewBeforeUpload();
                    activity.showUploadFailed();
                }
                else
                {
                    Log.debug(ElvavoMeCameraActivity.getLogTag(), "Can't do UI work. Saving message in PrefStore");
                    PrefStore.putInt("com.elvavo.elvavo.MaaiimeCameraActivity.important_event_missed", 2);
                }
                break;
            case CONVERSION_PROGRESS:
                if (canUpdateUi)
                {
                    int progress = (int) msg.obj;
                    Log.debug(ElvavoMeCameraActivity.getLogTag(), "set progress " + progress + "%");
                    if (activity.compilationDialog == null)
                    {
                        // Same lazy setup as for uploads: the next line needs compilationDialog to
                        // be set by this call.
                        activity.setStateCompilationInProgress();
                    }

                    activity.compilationDialog.setProgress(progress);
                }
                break;
            case CONVERSION_COMPLETE:
                Log.debug(ElvavoMeCameraActivity.getLogTag(), "Conversion Complete");
                if (canUpdateUi)
                {
                    activity.setStatePreviewBeforeUpload();
                }
                break;
            case MAAIIME_RETRY_FOR_FAILED_FETCH:
                if (canUpdateUi)
                {
                    activity.setStatePlayElvavoMe();
                }
                break;
            case ON_VIDEO_FILE_READY:
                Log.debug(ElvavoMeCameraActivity.getLogTag(), "OnVideoFileReady ");
                if (canUpdateUi)
                {
                    Uri videoUri = (Uri) msg.obj;
                    ElvavoMediaUtil.ElvavoMeState state = ElvavoMediaUtil.getInstance().getElvavoMeState(ElvavoDatabase$User.currentUser.getString());
                    // The left button is greyed and disabled only for PENDING_NO or SYNCED_NO; any
                    // other state, including null, enables it.
                    boolean disabled = state == ElvavoMediaUtil.ElvavoMeState.PENDING_NO || state == ElvavoMediaUtil.ElvavoMeState.SYNCED_NO;
                    activity.leftButton.setTextColor(ContextCompat.getColor(activity, disabled ? R.color.press_and_hold : R.color.video_id_white));
                    activity.leftButton.setEnabled(!disabled);
                    if (!disabled)
                    {
                        // While recording is paused, this break leaves the whole switch, so the
                        // menu is not refreshed and playback does not start.
                        if (activity.uiState == ElvavoMeCameraActivity$ActivityUIState.PAUSED_RECORDING)
                        {
                            break;
                        }
                        activity.squareLayout.setBackgroundColor(Color.BLACK);
                        activity.recordButton.setEnabled(true);
                        activity.recordButton.setVisibility(View.GONE);
                        activity.showGalleryButton(activity.leftButton);
                        ElvavoMeCameraActivity.showRecordButton(activity.centerButton);
                    }
                    activity.invalidateOptionsMenu();
                    // Reached when the button is disabled or recording is not paused; the ready
                    // file plays in both cases.
                    activity.startVideoPlayback(videoUri);
                }
                break;
            case DELETE_COMPLETE:
                Log.debug(ElvavoMeCameraActivity.getLogTag(), "Delete Complete");
                // Cache removal and the delete broadcast run even without a usable UI, so
                // receivers hear of the delete after this activity is gone.
                ElvavoMediaUtil.getInstance().removeElvavoMeFromCache(ElvavoDatabase$User.currentUser.getString());
                LocalBroadcastManager.getInstance(ApplicationClass.getInstance()).sendBroadcast(new Intent("com.elvavo.elvavo.broadcast.delete.notification"));
                if (canUpdateUi)
                {
                    activity.setStatePlayElvavoMe();
                }
                break;
            case DELETE_FAILED:
                if (canUpdateUi)
                {
                    // arg1, not obj, carries the error code handed to the dialog factory.
                    int reasonCode = msg.arg1;
                    ElvavoDialogFactory.getInstance().createRequestErrorDialog(activity, reasonCode).show();
                    activity.showGalleryButton(activity.leftButton);
                }
                break;
            case SHOW_FETCH_FAILED:
                Log.debug(ElvavoMeCameraActivity.getLogTag(), "elvavoMe fetch failed ");
                if (canUpdateUi)
                {
                    activity.showCantGetElvavoMeDialog();
                }
                break;
            default:
                break;
        }
    }
}
