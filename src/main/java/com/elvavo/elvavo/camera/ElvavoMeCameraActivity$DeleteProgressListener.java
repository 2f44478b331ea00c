/*
 * Follows a file transfer that deletes the user's video and reports its end to the activity's
 * handler. Start and progress are only logged. On completion, if a video image URL is still stored
 * for the current user, the thumbnail is set through setDummyPhotoFromFile with a null file and
 * cacheUserElvavoMe is called with null; then DELETE_COMPLETE is posted. On error, DELETE_FAILED
 * is posted carrying the error code.
 */
package com.elvavo.elvavo.camera;

import android.os.Message;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.filetransfer.ProgressListener;
import com.elvavo.elvavo.utils.ElvavoImageUtil;
import com.elvavo.elvavo.utils.ElvavoImageUtil$RequestType;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;
import com.elvavo.type.UserProfile;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

class ElvavoMeCameraActivity$DeleteProgressListener implements ProgressListener {

    /**
     * Weak, so a transfer that outlives the activity does not hold it in memory; messages are
     * skipped once it is gone.
     */
    private WeakReference<ElvavoMeCameraActivity> activityRef;

    ElvavoMeCameraActivity$DeleteProgressListener(ElvavoMeCameraActivity activity) {
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public void onStart(String path, long fileSize) {
        Log.debug(ElvavoMeCameraActivity.getLogTag(), "transferStarted. File size " + fileSize);
    }

    @Override
    public void onProgress(long transferred) {
        Log.debug(ElvavoMeCameraActivity.getLogTag(), "transferred " + transferred);
    }

    @Override
    public void onComplete(int code, String source, String target, Map<String, String> extras) {
        Log.debug(ElvavoMeCameraActivity.getLogTag(), "transferFinished");
        // The cache cleanup depends on this lookup, but the completion message below is posted
        // either way.
        if(ManagedObjectFactory$UserProfile.getProfileImageUrl(ElvavoDatabase$User.currentUser.getString(), UserProfile.ProfileImageType.maaiime_video) != null) {
            ElvavoImageUtil.getInstance().setDummyPhotoFromFile((String)null, ElvavoDatabase$User.currentUser.getString(), ElvavoImageUtil$RequestType.ElvavoMeThumbnail);
            ElvavoMediaUtil.getInstance().cacheUserElvavoMe((File)null);
        }

        ElvavoMeCameraActivity activity = this.activityRef.get();
        if(activity != null) {
            activity.handler.sendEmptyMessage(ElvavoMeCameraActivity$MHandlerEnum.DELETE_COMPLETE.ordinal());
        }

    }

    @Override
    public void onError(int errorCode, String localPath) {
        Log.debug(ElvavoMeCameraActivity.getLogTag(), "transferFailed");
        Log.debug(ElvavoMeCameraActivity.getLogTag(), "localPath: " + localPath);
        ElvavoMeCameraActivity activity = this.activityRef.get();
        if(activity != null) {
            // arg1 carries the transfer error code and arg2 is always 0.
            Message message = activity.handler.obtainMessage(ElvavoMeCameraActivity$MHandlerEnum.DELETE_FAILED.ordinal(), errorCode, 0);
            activity.handler.sendMessage(message);
        }

    }
}
