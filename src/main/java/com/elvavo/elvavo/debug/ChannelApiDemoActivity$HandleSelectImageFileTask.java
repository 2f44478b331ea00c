/*
 * Turns the Uri carried by an Intent into a scaled JPEG copy saved in a new temporary file, off
 * the UI thread. onPreExecute calls the callback's onStart. doInBackground then resolves the Uri
 * to a path, decodes a scaled bitmap, writes it out as JPEG and reports each step as a short text
 * message. onProgressUpdate forwards those messages to the callback. onPostExecute passes on the
 * outcome together with the saved file. The callback may be null, in which case the task still
 * runs but reports nothing.
 */
package com.elvavo.elvavo.debug;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.elvavo.utils.ImageHelper;

import java.io.File;

class ChannelApiDemoActivity$HandleSelectImageFileTask extends
        AsyncTask<Void, String, Boolean> {

    private Context context;
    private Intent intent;
    /**
     * Passed to ImageHelper.decodeScaledFile to limit how large the decoded bitmap is.
     */
    private int maxSize;
    /**
     * Passed to saveBitmapAsJpeg as the JPEG quality setting.
     */
    private int quality;
    private ChannelApiDemoActivity$HandleSelectMediaFileCallback callback;
    /**
     * Set only after saveBitmapAsJpeg succeeds, so it stays null on every failure path.
     */
    private File savedFile;

    public ChannelApiDemoActivity$HandleSelectImageFileTask(Context context, Intent intent, int maxSize, int quality,
                                     ChannelApiDemoActivity$HandleSelectMediaFileCallback callback) {
        this.context = context;
        this.intent = intent;
        this.maxSize = maxSize;
        this.quality = quality;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Only the JPEG save can change this to true. Every earlier failure publishes a message
        // and falls through to return false.
        boolean result = false;

        Uri uri = intent.getData();
        publishProgress("Read Uri from Intent.");

        if (uri != null) {
            publishProgress("Read file path from Uri.");
            String filepath = ChannelApiDemoActivity.getFilePathFromUri(context, uri);
            if (filepath != null) {
                publishProgress("File path found, " + filepath);
                publishProgress("Read bitmap from file path");
                // Each step runs only if the previous one produced a non-null value: Uri, then
                // path, then bitmap, then temporary file. Each missing value gets its own failure
                // message.
                Bitmap bitmap = ImageHelper.decodeScaledFile(filepath, maxSize);
                if (bitmap != null) {
                    publishProgress("Save bitmap...");
                    File file = ChannelApiDemoActivity.createTempFile("IMG_", ".jpg");
                    if (file != null) {
                        result = ChannelApiDemoActivity.saveBitmapAsJpeg(bitmap, file, quality, true);
                        if (result == true) {
                            savedFile = file;
                            publishProgress("Save bitmap success.");
                        } else {
                            publishProgress("Save bitmap failure.");
                        }

                    } else {
                        publishProgress("Cannot create new file");
                    }

                } else {
                    publishProgress("Read bitmap failure.");
                }
            } else {
                publishProgress("File path not found.");
            }
        } else {
            publishProgress("Uri not found.");
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Only the first value is forwarded, which is enough because every publishProgress call in
        // this task passes exactly one string.
        if (callback != null && values.length > 0) {
            callback.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback != null) {
            // Always passes -1 as the size rather than the saved file's length. A false result
            // arrives with a null file.
            callback.onComplete(result, savedFile, -1);
        }
    }
}
