/*
 * Relays file-transfer progress for an uploaded video to the camera activity's handler as
 * UPLOAD_PROGRESS, UPLOAD_COMPLETE and UPLOAD_FAILED messages. On completion it also stores a
 * thumbnail and a cached copy of the video, unless the profile's video URL changed during the
 * upload. onStart must come first: it sets totalSize, and a totalSize of 0 suppresses the later
 * messages. The activity reference is static, so every instance reports to whichever activity was
 * bound last. The static uploading flag is true from onStart until completion or error.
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

class ElvavoMeCameraActivity$MediaUploadProgressListener implements ProgressListener
{
    /**
     * Static and shared by all instances; bindActivity replaces it, so a running upload reports to
     * the most recently bound activity, and callbacks skip messaging once it is cleared.
     */
    private static WeakReference<ElvavoMeCameraActivity> activityRef;
    private long totalSize;
    /**
     * volatile so the value written in onStart is visible to onComplete if the transfer code calls
     * them on different threads.
     */
    private volatile String profileImageAtStart;

    /** True while an upload is in progress. */
    static boolean uploading = false;

    ElvavoMeCameraActivity$MediaUploadProgressListener(ElvavoMeCameraActivity activity)
    {
        bindActivity(activity);
    }

    static void bindActivity(ElvavoMeCameraActivity activity)
    {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onProgress(long transferredBytes)
    {
        Log.info(ElvavoMeCameraActivity.getLogTag(), "transferred..... " + transferredBytes);
        ElvavoMeCameraActivity activity = activityRef.get();
        if (activity != null && totalSize > 0)
        {
            // Percentage, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25; the arithmetic stays in
            // long until the final cast.
            int progress = (int) ((transferredBytes * 100l) / totalSize);
            Message msg = activity.handler.obtainMessage(ElvavoMeCameraActivity$MHandlerEnum.UPLOAD_PROGRESS.ordinal());
            msg.obj = progress;
            activity.handler.sendMessage(msg);
        }
    }

    @Override
    public void onStart(String fileName, long fileSize)
    {
        Log.info(ElvavoMeCameraActivity.getLogTag(), "transferStarted....." + fileName + " FileSize = " + fileSize);
        uploading = true;
        totalSize = fileSize;
        // Remembered so onComplete can tell whether the profile's video URL changed while
        // uploading.
        profileImageAtStart = ManagedObjectFactory$UserProfile.getProfileImageUrl(ElvavoDatabase$User.currentUser.getString(),
                                                                 UserProfile.ProfileImageType.maaiime_video);
        ElvavoMeCameraActivity activity = activityRef.get();
        if(activity != null && fileSize > 0)
        {
            Message msg = activity.handler.obtainMessage(ElvavoMeCameraActivity$MHandlerEnum.UPLOAD_PROGRESS.ordinal());
            // Sends 0% straight away so the handler sets up the progress dialog before the first
            // byte count arrives.
            msg.obj = 0;
            activity.handler.sendMessage(msg);
        }
    }

    @Override
    public void onComplete(int transferStatusCode, String serverResponseMessage, String fileName, Map<String, String> statusExtra)
    {
        Log.info(ElvavoMeCameraActivity.getLogTag(), "transfer of " + fileName + " finished");

        /** Unless the profile has already been updated since the upload started, set a "dummy"
         *  thumbnail from the uploaded video and cache the video for the current user.
         */
        synchronized (ElvavoImageUtil.prefLock)
        {
            // The read, the check and the writes below all run under prefLock, so other code
            // holding that lock cannot change the profile image between them.
            final String existingProfPic = ManagedObjectFactory$UserProfile.getProfileImageUrl(ElvavoDatabase$User.currentUser
                    .getString(), UserProfile.ProfileImageType.maaiime_video);
            // A null current URL, or one equal to the value seen at start, counts as not yet
            // updated and takes the dummy path.
            if (existingProfPic != null && ! existingProfPic.equals(profileImageAtStart))
            {
                Log.debug(ElvavoMeCameraActivity.getLogTag(), "profile update has already occurred. No need to dummy");
            }
            else
            {
                Log.debug(ElvavoMeCameraActivity.getLogTag(), "profile update has yet to occur. dummyElvavoPhoto");
                ElvavoImageUtil.getInstance().setDummyPhoto(ElvavoMeCameraActivity.extractThumbnail(fileName),
                        ElvavoDatabase$User.currentUser.getString(),
                        ElvavoImageUtil$RequestType.ElvavoMeThumbnail);
                ElvavoMediaUtil.getInstance().cacheUserElvavoMe(new File(fileName));
            }
        }


        ElvavoMeCameraActivity activity = activityRef.get();
        // A zero-size transfer sends no completion message, though the thumbnail and cache work
        // above has already run.
        if(activity != null && totalSize > 0)
        {
            Message msg = activity.handler.obtainMessage(ElvavoMeCameraActivity$MHandlerEnum.UPLOAD_COMPLETE.ordinal());
            activity.handler.sendMessage(msg);
        }
        // Cleared only after the thumbnail, cache and message work, whereas onError clears it
        // before messaging.
        uploading = false;
    }

    @Override
    public void onError(int errorCode, String errorMessage)
    {
        Log.info(ElvavoMeCameraActivity.getLogTag(), "transferFailed.....");
        uploading = false;
        ElvavoMeCameraActivity activity = activityRef.get();
        if(activity != null && totalSize > 0)
        {
            Message msg = activity.handler.obtainMessage(ElvavoMeCameraActivity$MHandlerEnum.UPLOAD_FAILED.ordinal());
            msg.obj = errorCode;
            activity.handler.sendMessage(msg);
        }
    }
}
