/*
 * Collects the device log and offers it for sharing. onCreate prepares a send intent with a
 * subject, a plain-text type and a stream pointing at logcat.txt in external storage, and builds a
 * device-info header. It then either asks the user first or starts collection right away.
 * startLogCollection builds logcat options and runs CollectLogTask, which calls back into this
 * activity to show and dismiss dialogs, append the log to the file and launch the chooser. onPause
 * cancels a running task and closes both dialogs, so collection does not outlive the visible
 * screen.
 */
package com.elvavo.elvavo.debug;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.elvavo.Log;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.welvetra.wispiapp.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendLogActivity extends Activity {
    final static String logTag = SendLogActivity.class.getSimpleName();

    final static String lineSeparator = System.getProperty("line.separator");

    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;

    private CollectLogTask collectTask;

    /**
     * Package-private so CollectLogTask can read sendIntent, deviceInfo and bufferSize directly.
     */
    Intent sendIntent = null;
    String deviceInfo;

    private String logFormat;

    private String[] extraArgs;

    private String logBufferName;

    /**
     * Character buffer size for the reader over logcat output in CollectLogTask.
     */
    int bufferSize = 16384;

    private boolean showPrompt = true;

    private String logFileName = "logcat.txt";
    private File externalDir = Environment.getExternalStorageDirectory();
    /**
     * The path is fixed when the activity object is created, and both the share intent's stream
     * and appendToLogFile use it.
     */
    private File logFile = new File(externalDir, logFileName);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.message_subject));
        sendIntent.setType("text/plain");

        // The header combines the app version, device model, OS release, parsed kernel version and
        // build display string, formatted by the device_info_fmt resource.
        deviceInfo = getString(R.string.device_info_fmt, getAppVersion(this),
                Build.MODEL, Build.VERSION.RELEASE, readKernelVersion(), Build.DISPLAY);
        logFormat = "time";

        Uri logFileUri = Uri.fromFile(logFile);
        sendIntent.putExtra(Intent.EXTRA_STREAM, logFileUri);

        // With the prompt, collection starts only on OK; Cancel finishes the activity without
        // collecting.
        if (showPrompt) {
            //noinspection ConstantConditions
            alertDialog = ElvavoDialogFactory.getInstance().newBuilder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.main_dialog_text))
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startLogCollection();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
        } else {
            startLogCollection();
        }
    }

    void startLogCollection() {
        // Options are added in a fixed order: -v with the format, -b with the buffer name, then
        // any extra arguments, each only when set; with logFormat "time" and nothing else, the
        // task runs logcat -d -v time.
        ArrayList<String> args = new ArrayList<String>();

        if (logFormat != null) {
            args.add("-v");
            args.add(logFormat);
        }

        if (logBufferName != null) {
            args.add("-b");
            args.add(logBufferName);
        }

        if (extraArgs != null) {
            for (String arg : extraArgs) {
                args.add(arg);
            }
        }

        // The task is kept so cancelLogCollection can stop it.
        collectTask = (CollectLogTask) new CollectLogTask(this).execute(args);
    }

    void showErrorDialog(String message) {
        //noinspection ConstantConditions
        ElvavoDialogFactory.getInstance().newBuilder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
    }

    void dismissAlertDialog() {
        // The reference is cleared only when the dialog was showing, so the call does nothing when
        // no dialog is up.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }


    void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);

        // Cancelling the progress dialog, for example with Back, stops the task and closes the
        // activity.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelLogCollection();
                finish();
            }
        });

        progressDialog.show();
    }

    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    void cancelLogCollection() {
        // Only a task in RUNNING state is cancelled; cancel(true) may interrupt the worker, and a
        // cancelled AsyncTask skips onPostExecute, so deliverLog does not run.
        if (collectTask != null && collectTask.getStatus() == AsyncTask.Status.RUNNING) {
            collectTask.cancel(true);
            collectTask = null;
        }
    }

    @Override
    protected void onPause() {
        // Cancelling before dismissing the dialogs means a collection cannot finish and open the
        // chooser after the screen is left.
        cancelLogCollection();
        dismissProgressDialog();
        dismissAlertDialog();
        super.onPause();
    }


    private static String getAppVersion(Context context) {
        // Stays "?" when the package lookup fails.
        String appVersion = "?";
        try {
            appVersion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return appVersion;
    }

    private String readKernelVersion() {
        try {
            String procVersionStr;

            // Only the first line of /proc/version is read; 256 is the reader's buffer size.
            BufferedReader reader = new BufferedReader(new FileReader("/proc/version"), 256);
            try {
                procVersionStr = reader.readLine();
            } finally {
                reader.close();
            }

            final String PROC_VERSION_REGEX =
                    "\\w+\\s+" + /* ignore: Linux */
                            "\\w+\\s+" + /* ignore: version */
                            "([^\\s]+)\\s+" + /* group 1: 2.6.22-omap1 */
                            "\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + /* group 2: (xxxxxx@xxxxx.constant) */
                            "\\([^)]+\\)\\s+" + /* ignore: (gcc ..) */
                            "([^\\s]+)\\s+" + /* group 3: #26 */
                            "(?:PREEMPT\\s+)?" + /* ignore: PREEMPT (optional) */
                            "(.+)"; /* group 4: date */

            Pattern p = Pattern.compile(PROC_VERSION_REGEX);
            Matcher m = p.matcher(procVersionStr);

            // A line that does not match yields "Unavailable" rather than the raw text, so the
            // header shows a fixed fallback.
            if (!m.matches()) {
                Log.error(logTag, "Regex did not match on /proc/version: " + procVersionStr);
                return "Unavailable";
            } else if (m.groupCount() < 4) {
                Log.error(logTag, "Regex match on /proc/version only returned "
                        + m.groupCount() + " groups");
                return "Unavailable";
            } else {
                // Builds three lines: group 1, then groups 2 and 3 separated by a space, then
                // group 4.
                return (new StringBuilder(m.group(1)).append("\n").
                        append(m.group(2)).append(" ").append(m.group(3)).append("\n")
                        .append(m.group(4))).toString();
            }
        } catch (IOException e) {
            Log.debug(logTag, "IO Exception when getting kernel version for Device Info screen", e);

            return "Unavailable";
        }
    }

    /**
     * Appends rather than overwrites, so each call adds its text plus a newline after earlier
     * contents of the same file.
     */
    public void appendToLogFile(String log) {

        if (!logFile.exists()){
            try {
                // A failed create is only logged; the write below is still attempted.
                logFile.createNewFile();
            } catch (IOException e) {
                Log.error(logTag, e.toString());
            }
        }

        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            try {
                buf.append(log);
                buf.newLine();
            } finally {
                buf.close();
            }
        } catch (IOException e) {
            Log.error(logTag, e.toString());
        }
    }
}
