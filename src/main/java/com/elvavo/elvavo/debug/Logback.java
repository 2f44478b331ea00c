/*
 * Sets up Logback file logging on external storage and manages the log folder tree.
 * startFileLogging picks the folder "app_log_" plus the package name, and a subfolder named after
 * the app version when one is available. It then resets the Logback context and attaches a
 * size-triggered rolling file appender to the root logger. It also records the folder path that
 * enableDbTrace writes into. The remaining methods derive the same root through
 * ensureLogFolderName to list, test, delete or trim files; trimming runs on its own thread and
 * sorts files with LogFileComparator.
 */
package com.elvavo.elvavo.debug;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDB;
import com.elvavo.elvavo.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.slf4j.LoggerFactory;
import java.util.Comparator;

public class Logback {
    final static String TAG = Logback.class.getSimpleName();
    /**
     * Set only by startFileLogging. Before that call, enableDbTrace concatenates null, and the
     * path begins with the text "null".
     */
    private static String logFolderPath;
    /**
     * Derived once from the first non-null Context and cached for every later call.
     */
    private static String logFolderName;

    public static boolean startFileLogging(Context context) {
        // Without mounted storage the method returns false before reset, so the existing Logback
        // configuration stays in place.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.error(TAG, "Cannot find SD card!");
            return false;
        }

        ensureLogFolderName(context);

        File logFolder = new File(Environment.getExternalStorageDirectory(), logFolderName);

        // mkdir creates only the last path element. A failure is logged but does not stop the
        // setup.
        if (!logFolder.exists()) {
            boolean isCreated = logFolder.mkdir();
            Log.info(TAG, "Create log folder: " + logFolder.getAbsolutePath() + ", result is " + isCreated);
        }

        if (context != null) {
            String versionName = "";
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                Log.warn(TAG, e.toString(), e);
            }
            // An existing version folder is used, and so is a newly created one. If mkdir fails,
            // files go to the parent folder instead.
            if (!TextUtils.isEmpty(versionName)) {
                File versionLogFolder = new File(logFolder, versionName);
                if (!versionLogFolder.exists()) {
                    boolean isCreated = versionLogFolder.mkdir();
                    Log.info(TAG, "Create log folder: " + versionLogFolder.getAbsolutePath() + ", result is " + isCreated);

                    //Switch the folder to new one
                    if (isCreated) {
                        logFolder = versionLogFolder;
                    }

                    boolean isModified = versionLogFolder.setLastModified(System.currentTimeMillis());
                    Log.info(TAG, "Set log folder LastModified: " + versionLogFolder.getAbsolutePath() + " " + versionLogFolder.lastModified() + ", result is " + isModified);
                } else {
                    logFolder = versionLogFolder;
                }
            }
        }

        // Recorded after the version folder is chosen, so database traces land next to the log
        // files.
        logFolderPath = logFolder.getPath();

        // Build the file name
        String logName = new Date().toString() + ".txt";
        // Date.toString makes the name, so each start opens a new file stamped with the current
        // time.
        File logFile = new File(logFolder, logName);
        Log.info(TAG, "Log file name: " + logName);

        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset detaches the appenders configured earlier, leaving only the one added below on the
        // root logger.
        lc.reset();

        RollingFileAppender rollingFileAppender = new RollingFileAppender();
        rollingFileAppender.setAppend(true);
        rollingFileAppender.setContext(lc);
        rollingFileAppender.setFile(logFile.getAbsolutePath());
        rollingFileAppender.setPrudent(false);

        PatternLayoutEncoder logEncoder = new PatternLayoutEncoder();
        logEncoder.setContext(lc);
        logEncoder.setPattern("%d{dd MMM yyyy;HH:mm:ss.SSS} [%thread] %msg%n");
        // Output looks like "date;time [thread] message". The encoder is started before it is
        // attached.
        logEncoder.start();


        rollingFileAppender.setEncoder(logEncoder);

        FixedWindowRollingPolicy rollPolicy = new FixedWindowRollingPolicy();
        rollPolicy.setContext(lc);
        // Rolled files are named app_log.1.txt through app_log.10.txt in the same folder. When a
        // rollover happens with the window full, the file at index 10 is dropped.
        rollPolicy.setFileNamePattern(new File(logFolder, "app_log.%i.txt").getAbsolutePath());
        rollPolicy.setMinIndex(1);
        rollPolicy.setMaxIndex(10);
        rollPolicy.setParent(rollingFileAppender);

        SizeBasedTriggeringPolicy triggerPolicy = new SizeBasedTriggeringPolicy();
        triggerPolicy.setContext(lc);
        // A rollover is triggered once the active file passes 30MB.
        triggerPolicy.setMaxFileSize(String.valueOf(30) + "MB");

        rollingFileAppender.setRollingPolicy(rollPolicy);
        rollingFileAppender.setTriggeringPolicy(triggerPolicy);

        ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        logger.addAppender(rollingFileAppender);

        // The policies are started before the appender so they are active when it opens the file.
        triggerPolicy.start();
        rollPolicy.start();
        rollingFileAppender.start();
        return true;
    }

    public static String getLogFolderName(Context context) {
        ensureLogFolderName(context);
        // Null if no non-null Context has ever been supplied.
        return logFolderName;
    }

    private static void ensureLogFolderName(Context context) {
        if (TextUtils.isEmpty(logFolderName) && context != null) {
            logFolderName = "app_log_" + context.getPackageName();
        }
    }

    public static void clearLogs(Context context) {
        ensureLogFolderName(context);
        File logFolder = new File(Environment.getExternalStorageDirectory(),
                logFolderName);

        // Removes the whole tree, including the version subfolders and the root folder itself.
        deleteRecursively(logFolder);
    }

    private static void deleteRecursively(File file) {
        if (file != null && file.exists()) {
            // Children are deleted first because File.delete fails on a non-empty directory.
            if (file.isDirectory()) {
                File[] contents = file.listFiles();
                if (contents != null) {
                    for (File f : contents) {
                        deleteRecursively(f);
                    }
                }
                boolean deleted = file.delete();
                Log.debug(TAG, "log directory, " + file.getAbsolutePath() + " deletion: " + deleted);
            } else if (file.isFile()) {
                // The length is read before deletion, since File.length reports 0 once the file no
                // longer exists.
                long length = file.length();
                boolean deleted = file.delete();
                Log.debug(TAG, "log file, " + file.getAbsolutePath() + " (" + FileUtil.formatFileSize(length) + ") deletion: " + deleted);
            }
        }
    }

    /**
     * Returns a flat list of every file under the root, or an empty list when the folder is
     * missing.
     */
    static List<File> listLogFiles(Context context) {
        ensureLogFolderName(context);
        File logFolder = new File(Environment.getExternalStorageDirectory(), logFolderName);

        return collectLogFiles(logFolder);
    }

    private static List<File> collectLogFiles(File file) {
        List<File> files = new ArrayList<>();
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] contents = file.listFiles();
                // listFiles returns null on an I/O error; that directory then contributes nothing.
                if (contents != null) {
                    for (File content : contents) {
                        if (content.isDirectory()) {
                            files.addAll(collectLogFiles(content));
                        } else if (content.isFile()) {
                            files.add(content);
                        }
                    }
                }
            }
        }
        return files;
    }

    public static boolean hasLogFiles(Context context) {
        ensureLogFolderName(context);
        File logFolder = new File(Environment.getExternalStorageDirectory(), logFolderName);

        return hasFilesIn(logFolder);
    }

    /**
     * Returns on the first file found, depth-first. Directories that hold only empty
     * subdirectories count as having no files.
     */
    public static boolean hasFilesIn(File file) {
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] contents = file.listFiles();
                if (contents != null) {
                    for (File content : contents) {
                        if (content.isDirectory()) {
                            if (hasFilesIn(content)) {
                                return true;
                            }
                        } else if (content.isFile()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Deletes the oldest log files on a background thread.
     */
    public static void trimLogFilesAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<File> logFiles = listLogFiles(context);
                // With two files or fewer, nothing is examined.
                if (logFiles.size() > 2) { // Only check if there are more than two log files
                    Hashtable<String, Bundle> fileInfos = new Hashtable<>();

                    long totalLength = 0;
                    for (File logFile : logFiles) {
                        long length = logFile.length();
                        Bundle fileInfo = new Bundle();
                        fileInfo.putLong("length", length);
                        fileInfos.put(logFile.getAbsolutePath(), fileInfo);
                        totalLength += length;
                    }

                    //Should be in MB
                    double totalLengthMB = Math.round(totalLength / 1024.0 / 1024.0);

                    if (totalLengthMB > 500) { // Only delete when log folder > 500MB
                        for (File logFile : logFiles) {
                            // Times are captured once before sorting, so every comparison reads a
                            // fixed value.
                            long lastModified = logFile.lastModified();
                            Bundle fileInfo = fileInfos.get(logFile.getAbsolutePath());
                            fileInfo.putLong("lastModified", lastModified);
                        }

                        // Sort older-first (prioritized for deletion)
                        Collections.sort(logFiles, new LogFileComparator(fileInfos));

                        // At least two files always remain. A failed delete still drops the file
                        // from the list but leaves the total unchanged, so the loop moves on to
                        // the next oldest file.
                        while (totalLengthMB > 500 && logFiles.size() > 2) {
                            // Make sure at lease 2 previous log files will exist
                            File logFile = logFiles.remove(0);
                            long fileLength = fileInfos.get(logFile.getAbsolutePath()).getLong("length");

                            boolean deleted = logFile.delete();
                            if (deleted) {
                                Log.debug(TAG, "log file, " + logFile.getAbsolutePath() + " (" + FileUtil.formatFileSize(fileLength) + ") deletion: " + deleted);
                                totalLength -= fileLength;
                                totalLengthMB = Math.round(totalLength / 1024.0 / 1024.0);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    public static void enableDbTrace() {
        // Turns on the database's cipher_profile tracing into a time-stamped file; disableDbTrace
        // switches it off.
        ElvavoDB.openWritableDatabase().rawExecSQL("PRAGMA cipher_profile='" + logFolderPath + "/" + new Date().toString() + "_db_trace.txt'");
    }

    public static void disableDbTrace() {
        ElvavoDB.openWritableDatabase().rawExecSQL("PRAGMA cipher_profile=off");
    }

    /**
     * Orders files oldest-first by the lastModified value stored in each Bundle. It is a raw
     * Comparator, so every element must be a File with a bundle keyed by its absolute path; a
     * missing time reads as 0 and sorts first.
     */
    static class LogFileComparator implements Comparator {
        private Hashtable<String, Bundle> bundles;

        public LogFileComparator(Hashtable<String, Bundle> bundles) {
            this.bundles = bundles;
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            File file1 = (File) obj1;
            File file2 = (File) obj2;

            return this.compareLastModified(file1, file2);
        }

        public int compareLastModified(File file1, File file2) {
            Bundle bundle1 = this.bundles.get(file1.getAbsolutePath());
            Bundle bundle2 = this.bundles.get(file2.getAbsolutePath());
            return Long.valueOf(bundle1.getLong("lastModified")).compareTo(bundle2.getLong("lastModified"));
        }
    }
}
