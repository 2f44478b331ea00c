/*
 * Collects the device log off the UI thread and hands it back to SendLogActivity. onPreExecute
 * shows the activity's progress dialog, and doInBackground runs logcat with the caller's options
 * and reads its output into a StringBuilder. onPostExecute then trims that text, prefixes device
 * info, appends it to the activity's log file, opens a share chooser and finishes the activity.
 * All dialog and file work goes through the activity reference, which the task holds for its whole
 * run.
 */
package com.elvavo.elvavo.debug;

import android.content.Intent;
import android.os.AsyncTask;

import com.elvavo.Log;
import com.welvetra.wispiapp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

class CollectLogTask extends AsyncTask<ArrayList<String>, Void, StringBuilder> {
    final SendLogActivity activity;

    CollectLogTask(SendLogActivity activity) {
        this.activity = activity;
    }

    @Override
    protected StringBuilder doInBackground(ArrayList<String>... params) {
        return collectLogcat(params);
    }

    @Override
    protected void onPostExecute(StringBuilder result) {
        deliverLog(result);
    }

    @Override
    protected void onPreExecute() {
        activity.showProgressDialog(activity.getString(R.string.acquiring_log_progress_dialog_message));
    }

    protected StringBuilder collectLogcat(ArrayList<String>... params) {
        StringBuilder logBuffer = new StringBuilder();
        Process process = null;
        BufferedReader bufferedReader = null;

        try {
            ArrayList<String> cmdArgs = new ArrayList<>();
            cmdArgs.add("logcat");
            // The -d flag makes logcat dump the current log and exit, so the read loop below
            // reaches end of stream instead of blocking.
            cmdArgs.add("-d");

            // Only the first varargs list is used; with none, logcat runs with just -d.
            final ArrayList<String> options = (params != null && params.length > 0) ? params[0] : null;
            if (options != null) {
                cmdArgs.addAll(options);
            }

            process = Runtime.getRuntime().exec(
                    cmdArgs.toArray(new String[0]));

            bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()),
                    activity.bufferSize);

            String line;

            while ((line = bufferedReader.readLine()) != null) {
                logBuffer.append(line);
                // readLine strips line endings, so each line is re-terminated with the platform
                // separator.
                logBuffer.append(SendLogActivity.lineSeparator);
            }
        } catch (IOException e) {
            // On a start or read failure, whatever was read so far is still returned, possibly
            // empty.
            Log.debug(SendLogActivity.logTag, "CollectLogTask.doInBackground failed", e);
        } finally {
            IOUtils.closeQuietly(bufferedReader);
            if (process != null) {
                // Destroying the process after closing the reader ends a logcat that has not
                // exited yet.
                process.destroy();
            }
        }

        return logBuffer;
    }

    protected void deliverLog(StringBuilder logBuffer) {
        if (logBuffer != null) {

            int desiredMsgLen;
            // Keep only the most recent part of the log.
            desiredMsgLen = 500000;

            // For a 600000-character log, trimStart is 100000 and the first 100000 characters are
            // deleted, keeping the newest 500000; shorter logs give 0 and stay whole.
            int trimStart = Math.max(logBuffer.length() - desiredMsgLen, 0);

            if (trimStart > 0) {
                logBuffer.delete(0, trimStart);
            }

            // Device info is inserted after trimming, so it is not cut and does not count toward
            // the limit.
            if (activity.deviceInfo != null) {
                logBuffer.insert(0, SendLogActivity.lineSeparator);
                logBuffer.insert(0, activity.deviceInfo);
            }

            // The file is written before the chooser starts because sendIntent's stream extra
            // points at that file.
            activity.appendToLogFile(logBuffer.toString());

            activity.startActivity(Intent.createChooser(activity.sendIntent,
                    activity.getString(R.string.chooser_title)));

            activity.dismissProgressDialog();
            activity.dismissAlertDialog();
            activity.finish();
        } else {
            activity.dismissProgressDialog();
            activity.showErrorDialog(activity.getString(R.string.failed_to_get_log_message));
        }
    }
}
