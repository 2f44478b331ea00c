/*
 * Handles playback callbacks for the activity's video view. A prepared video starts looping with
 * the volume at zero. A playback error evicts the cached video and, while the activity is showing
 * the stored video, posts either a retry or a fetch-failed message to the activity handler.
 * retryCount links the two, counting errors since the last successful prepare.
 */
package com.elvavo.elvavo.camera;

import android.media.MediaPlayer;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.elvavo.utils.ElvavoMediaUtil;

class ElvavoMeCameraActivity$MediaPlayerCallbacks implements MediaPlayer.OnCompletionListener,
                                      MediaPlayer.OnErrorListener,
                                      MediaPlayer.OnPreparedListener
{
    final ElvavoMeCameraActivity activity;
    ElvavoMeCameraActivity$MediaPlayerCallbacks(ElvavoMeCameraActivity activity)
    {
        this.activity = activity;
        retryCount = 3;
    }

    /**
     * Errors left before giving up: starts at 3, and is reset to 3 on prepare and after reporting
     * failure.
     */
    private int retryCount;

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        Log.error(ElvavoMeCameraActivity.getLogTag(), "<MediaPlayer> Error: " + what + " " + extra);
        Log.debug(ElvavoMeCameraActivity.getLogTag(), "requesting cache invalidation for unplayable video");
        // The default video is evicted with a null key, the user's own video with the current
        // user's string.
        if (activity.defaultElvavoMe) {
            ElvavoMediaUtil.getInstance().removeElvavoMeFromCache(null);
        } else {
            ElvavoMediaUtil.getInstance().removeElvavoMeFromCache(ElvavoDatabase$User.currentUser.getString());
        }

        // Counting happens only in PLAY_ELVAVO_ME: from 3, the first two errors post a retry (3 to
        // 2, 2 to 1) and the third reaches 0, resets to 3 and posts SHOW_FETCH_FAILED.
        if (activity.uiState == ElvavoMeCameraActivity$ActivityUIState.PLAY_ELVAVO_ME) {
            retryCount--;
            if(retryCount == 0) {
                retryCount = 3;
                activity.handler.sendEmptyMessage(ElvavoMeCameraActivity$MHandlerEnum.SHOW_FETCH_FAILED.ordinal());
            } else {
                activity.handler.sendEmptyMessage(ElvavoMeCameraActivity$MHandlerEnum.MAAIIME_RETRY_FOR_FAILED_FETCH.ordinal());
            }
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.debug(ElvavoMeCameraActivity.getLogTag(), "<MediaPlayer> onCompletion Callback");
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        Log.debug(ElvavoMeCameraActivity.getLogTag(), "<MediaPlayer> onPrepared Callback");
        // A successful prepare clears earlier errors, so a later failure again gets two retries.
        retryCount = 3;
        mp.setLooping(true);
        mp.setVolume(0f, 0f);

        activity.videoView.start();

        activity.invalidateOptionsMenu();
    }
}
