/*
 * Receives MediaRecorder info and error callbacks for the camera activity. When the recorder
 * reports that its file size or duration limit was reached, it stops and compiles the recording;
 * errors are only logged.
 */
package com.elvavo.elvavo.camera;

import android.media.MediaRecorder;
import android.os.Looper;

import com.elvavo.Log;

class ElvavoMeCameraActivity$MMediaRecorderCallbacks implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener
{
    final ElvavoMeCameraActivity activity;
    ElvavoMeCameraActivity$MMediaRecorderCallbacks(ElvavoMeCameraActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra)
    {
        // stopAndCompileVideo must run on the main thread, so a callback from any other thread
        // throws a RuntimeException instead of continuing.
        if(Thread.currentThread() != Looper.getMainLooper().getThread())
        {
            Log.error(ElvavoMeCameraActivity.getLogTag(), "onInfo not on UI thread!!!");
            throw new RuntimeException("Must be called from UI Thread");
        }
        // Any other info code is ignored.
        if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED ||
           what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
        {
            Log.debug(ElvavoMeCameraActivity.getLogTag(), "onInfo says MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED . Stopping capture");
            activity.stopAndCompileVideo();
        }
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra)
    {
        Log.error(ElvavoMeCameraActivity.getLogTag(), String.format("MediaRecorder Error -> What %d, Extra %d", what, extra));
    }
}
