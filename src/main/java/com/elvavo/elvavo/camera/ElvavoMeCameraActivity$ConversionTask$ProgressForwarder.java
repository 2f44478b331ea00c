/*
 * Receives progress callbacks from the native video conversion and forwards each value to the
 * activity's handler as a CONVERSION_PROGRESS message.
 */
package com.elvavo.elvavo.camera;

import android.os.Message;

import com.elvavo.Log;

import proguard.annotation.Keep;

class ElvavoMeCameraActivity$ConversionTask$ProgressForwarder extends NativeWrapper.ConversionProgressListener {
    final ElvavoMeCameraActivity$ConversionTask task;

    ElvavoMeCameraActivity$ConversionTask$ProgressForwarder(ElvavoMeCameraActivity$ConversionTask task) {
        this.task = task;
    }

    @Override
    @Keep
    public void progressUpdate(int progress) {
        Log.debug(ElvavoMeCameraActivity.getLogTag(), "<FFMPEG> Current progress: " + progress);
        // Reads the static reference shared by all conversion tasks, so updates go to the activity
        // set last; once that activity is collected, updates are dropped.
        ElvavoMeCameraActivity activity = ElvavoMeCameraActivity$ConversionTask.activityRef.get();
        if(activity != null) {
            Message message = activity.handler.obtainMessage(ElvavoMeCameraActivity$MHandlerEnum.CONVERSION_PROGRESS.ordinal());
            message.obj = Integer.valueOf(progress);
            activity.handler.sendMessage(message);
        }

    }
}
