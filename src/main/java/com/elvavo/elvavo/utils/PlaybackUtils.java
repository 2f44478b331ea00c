package com.elvavo.elvavo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.elvavo.Log;
import com.elvavo.elvavo.call.CallManager;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.welvetra.wispiapp.R;

import java.io.File;

public final class PlaybackUtils {
    private static final String TAG = PlaybackUtils.class.getSimpleName();

    private PlaybackUtils() {
        // Static methods only
    }

    /**
     * Creates intent for video playback
     *
     * @param context          context used for resolving the file and showing dialogs
     * @param filePath         path of the video to be played
     * @return {@code null} if the video can't be played (e.g. while call is active)
     */
    private static Intent createVideoIntent(final Context context,
                                            final String filePath) {
        if (filePath == null) {
            Log.debug(TAG, "Can't play video, given path is null!");
            return null;
        }
        final Uri data = FileUtil.getFileUri(context, new File(filePath));
        // While a call is active, this shows its own dialog and returns null, so callers start
        // nothing and show nothing further.
        if (CallManager.getInstance().hasActiveCallSession()) {
            ElvavoDialogFactory.getInstance().buildFromTexts(context, "",
                    context.getString(R.string.CALL_ACTIVE_RESTRICTION)).show();
            return null;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // Access is granted and the read flag set so the external player can open the URI.
        // setFlags replaces any flags set earlier.
        FileProvider.grantAccessForUri(data);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The MIME type is always video/mp4, whatever the file's extension.
        intent.setDataAndType(data, "video/mp4");
        Log.info(TAG, "launchViewMediaActivity " + data);
        return intent;
    }

    /**
     * Creates and starts intent for video playback
     *
     * @param activity         {@code Activity} to be used for starting the video playback
     * @param filePath         path of the video to be played
     */
    public static void playVideo(final Activity activity,
                                 final String filePath) {
        final Intent intent = createVideoIntent(activity, filePath);
        if (intent != null) {
            // ActivityNotFoundException means no installed app handles the intent; it is shown as
            // a dialog instead of propagating.
            try {
                activity.startActivity(intent);
            } catch (final ActivityNotFoundException e) {
                ElvavoDialogFactory.getInstance().buildFromTexts(activity,
                        activity.getResources().getString(R.string.reminder),
                        activity.getResources().getString(R.string.NO_VIDEO_PLAYER)).show();
            }
        }
    }

    /**
     * Creates and starts intent for video playback
     *
     * @param fragment         {@code Fragment} to be used for starting the video playback
     * @param filePath         path of the video to be played
     * @param requestCode      requestCode to be used for startActivityForResult
     *
     */
    public static void playVideoForResult(final Fragment fragment,
                                          final String filePath,
                                          final int requestCode) {
        // The fragment's activity serves as context for the URI and the dialogs. The result
        // arrives in the fragment's onActivityResult with requestCode.
        final Activity activity = fragment.getActivity();
        final Intent intent = createVideoIntent(activity, filePath);
        if (intent != null) {
            try {
                fragment.startActivityForResult(intent, requestCode);
            } catch (final ActivityNotFoundException e) {
                ElvavoDialogFactory.getInstance().buildFromTexts(activity,
                        activity.getResources().getString(R.string.reminder),
                        activity.getResources().getString(R.string.NO_VIDEO_PLAYER)).show();
            }
        }
    }

}
