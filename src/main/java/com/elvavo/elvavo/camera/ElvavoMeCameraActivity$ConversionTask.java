/*
 * Runs the native conversion of recorded samples into one output video on a background thread,
 * then reports back to the activity on the main thread. doInBackground delegates to runConversion,
 * which raises the static converting flag for the run, and onPostExecute delegates to
 * onConversionFinished, which deletes temporary files and posts CONVERSION_COMPLETE. The activity
 * is held only through a static weak reference, also read by ProgressForwarder, which the
 * constructor and setActivity replace, so a recreated activity can take over the callbacks.
 */
package com.elvavo.elvavo.camera;

import android.os.AsyncTask;

import com.elvavo.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Stack;

class ElvavoMeCameraActivity$ConversionTask extends AsyncTask<Void, Void, Void> {

    /**
     * Static and volatile, so isConverting called from other threads sees the background writes;
     * one flag is shared by every task instance.
     */
    private static volatile boolean converting;
    static WeakReference<ElvavoMeCameraActivity> activityRef;
    private Stack<RecordSample> samples;
    private File outputFile;
    private int rotation;

    ElvavoMeCameraActivity$ConversionTask(ElvavoMeCameraActivity activity, int rotation, Stack<RecordSample> samples, File outputFile) {
        activityRef = new WeakReference(activity);
        this.samples = samples;
        this.outputFile = outputFile;
        this.rotation = rotation;
    }

    static boolean isConverting() {
        return converting;
    }

    static void setActivity(ElvavoMeCameraActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    protected Void doInBackground(Void ... params) {
        return this.runConversion(params);
    }

    protected Void runConversion(Void ... params) {
        converting = true;

        try {
            NativeWrapper.convertVideo(this.rotation, this.samples, this.outputFile.getAbsolutePath(), "mpeg4", new ElvavoMeCameraActivity$ConversionTask$ProgressForwarder(this));
            ElvavoMeCameraActivity activity = activityRef.get();
            if(activity != null && Log.isLogLevelSet()) {
                ElvavoMeCameraActivity.logVideoFile(activity, this.outputFile.getAbsolutePath());
            }
        } catch (Exception e) {
            // A failure removes the broken output, so CONVERSION_COMPLETE, sent by
            // onConversionFinished as on success, finds no compiled file and falls back to playback.
            Log.error(ElvavoMeCameraActivity.getLogTag(), "Error while working with NativeWrapper!", e);
            this.outputFile.delete();
        }

        // Reached after success and after a caught exception alike, so the flag drops in both
        // cases.
        converting = false;
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        this.onConversionFinished(result);
    }

    protected void onConversionFinished(Void result) {
        ElvavoMeCameraActivity activity = activityRef.get();
        if(activity != null) {
            // Temporary files are removed before the completion message is posted, whether the
            // conversion succeeded or not.
            activity.deleteTemporaryFiles();
            activity.handler.sendEmptyMessage(ElvavoMeCameraActivity$MHandlerEnum.CONVERSION_COMPLETE.ordinal());
        }

    }
}
