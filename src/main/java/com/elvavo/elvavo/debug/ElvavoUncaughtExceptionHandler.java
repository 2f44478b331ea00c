/*
 * Handles uncaught exceptions by logging them and releasing camera and disk-cache resources. When
 * enabled, it writes an hprof heap dump if the cause chain holds an OutOfMemoryError. It then
 * passes the exception on to the handler the creating thread had when this instance was built.
 * create only builds the instance and captures that previous handler; installing it is a separate
 * step. Repeats of the same thread and exception pair are dropped by comparing a combined hash
 * with the last one seen.
 */
package com.elvavo.elvavo.debug;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;

import com.elvavo.Log;
import com.elvavo.elvavo.camera.ElvavoMeCameraActivity;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.cache.MediaCache;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;

public class ElvavoUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Always true, which disables the null-argument check in findOutOfMemoryCause.
     */
    private static final boolean assertionsOff = true;
    private static final String TAG = ElvavoUncaughtExceptionHandler.class.getSimpleName();
    private Thread.UncaughtExceptionHandler previousHandler;
    private boolean dumpHeapOnOom = false;
    /**
     * Held weakly so the handler does not keep the Context alive; if the Context has been
     * collected, the heap dump is skipped but chaining still happens.
     */
    private WeakReference<Context> contextRef;
    /**
     * Starts at 0 and holds the combined hash of the last exception handled.
     */
    private int lastExceptionHash;

    private ElvavoUncaughtExceptionHandler(Context context, boolean dumpHeapOnotOom) {
        // Captured at construction, so the chain target is whatever handler the creating thread
        // had at that moment.
        previousHandler = Thread.currentThread().getUncaughtExceptionHandler();
        contextRef = new WeakReference<>(context);
        dumpHeapOnOom = dumpHeapOnotOom;
    }

    public static ElvavoUncaughtExceptionHandler create(Context context, boolean dumpHeapOnOom) {
        ElvavoUncaughtExceptionHandler instance = new ElvavoUncaughtExceptionHandler(context, dumpHeapOnOom);
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // XOR of the two hashes, so the same throwable arriving again on the same thread yields
        // the same value and is dropped by the check below.
        int currentExceptionHash = thread.hashCode() ^ ex.hashCode();

        if (currentExceptionHash == lastExceptionHash) {
            // Ignore an exception that was already handled
            return;
        } else {
            lastExceptionHash = currentExceptionHash;
        }

        Log.error(TAG, "Got an uncaught exception: ", ex);

        // Release Media resource
        ElvavoMeCameraActivity.emergencyReleaseCamera();
        MediaCache.getInstance().closeDiskCache();

        Throwable cause = findOutOfMemoryCause(ex);
        Context context = contextRef.get();

        // All four conditions must hold: a live context, dumping enabled, and an exact
        // OutOfMemoryError found in the cause chain.
        if (context != null && dumpHeapOnOom && cause != null && cause.getClass().equals(OutOfMemoryError.class)) {
            File path;
            // Uses the external cache directory when external storage is mounted and the internal
            // cache directory otherwise; either way the dump goes into an UncaughtExceptionHandler
            // subfolder.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                path = new File(context.getExternalCacheDir(), "UncaughtExceptionHandler");
            } else {
                path = new File(context.getCacheDir(), "UncaughtExceptionHandler");
            }

            if (!path.exists()) {
                path.mkdirs();
            }

            try {
                File[] files = path.listFiles();
                if (files != null) {
                    int index;
                    int count = 0;
                    File oldest = null;
                    for (index = 0; index < files.length; index++) {
                        File temp = files[index];

                        if (temp.getPath().lastIndexOf(".hprof") >= 0) {
                            count++;

                            if (oldest == null) {
                                oldest = temp;
                            } else if (oldest.lastModified() < temp.lastModified()) {
                                temp = oldest;
                            }

                            if (count >= 3) {
                                FileUtil.deleteFile(temp);
                                temp = null;
                            }

                            oldest = temp;
                        }
                    }
                }

                // Names the dump by 24-hour hour and minute, so 14:05 gives dump1405.hprof, and a
                // second dump in the same minute reuses that name.
                String filename = String.format("dump%1$tH%1$tM.hprof", new Date());
                File file = new File(path, filename);
                Log.error(TAG, "hprof dumped to: " + file.getPath());

                // These figures are logged before the dump, so they are already written if
                // dumpHprofData then throws.
                Log.error(TAG, "Runtime Max Memory: " + String.valueOf(Runtime.getRuntime().maxMemory()));
                Log.error(TAG, "Runtime Available Memory: " + String.valueOf(Runtime.getRuntime().totalMemory()));
                Log.error(TAG, "Runtime Free Memory: " + String.valueOf(Runtime.getRuntime().freeMemory()));
                Log.error(TAG, "Native Heap Allocated: " + String.valueOf(Debug.getNativeHeapAllocatedSize()));
                Log.error(TAG, "Native Heap Free: " + String.valueOf(Debug.getNativeHeapFreeSize()));
                Log.error(TAG, "Native Heap Size: " + String.valueOf(Debug.getNativeHeapSize()));
                Log.error(TAG, "Device Memory Class: " + String.valueOf(((ActivityManager)
                        context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass()));

                // Writes the heap to the file; an IOException from this call is logged, and
                // handling still continues to the previous handler.
                Debug.dumpHprofData(file.getAbsolutePath());
            } catch (IOException ioException) {
                Log.error(TAG, "ElvavoUncaughtExceptionHandler", ioException);
            }
        }

        // Reached for every exception that passed the repeat check, whether or not a dump was
        // taken.
        previousHandler.uncaughtException(thread, ex);
    }

    /**
     * Find the OutOfMemoryError (if any) in the cause chain of an exception.
     *
     * @param ex The exception to search in.
     * @return The OutOfMemoryError instance itself or from the cause chain. NULL if none was found.
     */
    private Throwable findOutOfMemoryCause(Throwable ex) {
        if (!assertionsOff && (ex == null)) {
            throw new AssertionError();
        }

        Log.info(TAG, "Finding Root Cause ...");

        // Compares the exact class, so subclasses of OutOfMemoryError are not treated as matches.
        if (ex.getClass().equals(OutOfMemoryError.class)) {
            return ex;
        }

        // Follows getCause until it returns null; for example, a RuntimeException wrapping an
        // OutOfMemoryError returns the inner error.
        while ((ex = ex.getCause()) != null) {
            if (ex.getClass().equals(OutOfMemoryError.class)) {
                Log.info(TAG, "Root Cause is OutOfMemoryError");
                return ex;
            }
        }

        return null;
    }
}
