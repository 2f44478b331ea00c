/*
 * Resolves the Uri carried by an Intent to a local File in the background, without reading,
 * decoding or copying the file. The callbacks follow the same order as in the image task: onStart
 * before the work begins, one onProgress per step message, and onComplete last on the UI thread.
 * The task succeeds as soon as a file path is found for the Uri. A null callback silences all
 * reporting.
 */
package com.elvavo.elvavo.debug;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

class ChannelApiDemoActivity$HandleSelectMediaFileTask extends
        AsyncTask<Void, String, Boolean> {

    private Context context;
    private Intent intent;
    private ChannelApiDemoActivity$HandleSelectMediaFileCallback callback;
    private File selectedFile;

    public ChannelApiDemoActivity$HandleSelectMediaFileTask(Context context, Intent intent,
                                     ChannelApiDemoActivity$HandleSelectMediaFileCallback callback) {
        this.context = context;
        this.intent = intent;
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
        // Stays false when the Intent has no Uri or when no file path can be resolved from it.
        boolean result = false;

        Uri uri = intent.getData();
        publishProgress("Read Uri from Intent.");

        if (uri != null) {
            publishProgress("Read file path from Uri.");
            String filepath = ChannelApiDemoActivity.getFilePathFromUri(context, uri);
            if (filepath != null) {
                publishProgress("File path found, " + filepath);
                // Only wraps the resolved path. Whether the file exists or can be read is not
                // checked here.
                selectedFile = new File(filepath);
                result = true;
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
        // Forwards only the first string, which matches the single message passed by each
        // publishProgress call.
        if (callback != null && values.length > 0) {
            callback.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback != null) {
            // selectedFile is null whenever result is false. The size argument is always -1.
            callback.onComplete(result, selectedFile, -1);
        }
    }
}
