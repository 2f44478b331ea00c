/*
 * Checks a shared Uri on a background thread: it resolves the Uri to a File, rejects files over
 * the size limit and reports the outcome to an EventListener. doInBackground returns one Long that
 * is either the file size in bytes, zero or more, or a negative Error code. onPostExecute splits
 * on the sign to call the success or the error callback. The resolved File travels from
 * doInBackground to onPostExecute through the file field.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.provider.IFileShareClassificationProvider;
import com.elvavo.provider.ProviderManager;
import com.elvavo.utils.ElvavoNetworkUtil;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Task to prepare file sharing.
 * Responsibilities: 1) check on files validity such as max file size,
 * 2) process file input as needs, and 3) inform other module prep is finished.
 */

public class PrepareFileShareTask extends AsyncTask<Void, Void, Long> {

    private final IFileShareClassificationProvider fileShareProvider;
    private final Uri uri;
    /**
     * Held weakly, so the task does not keep the context reachable. If it is cleared before a
     * non-file Uri is resolved, no file is found and a connection or unknown error follows.
     */
    private final WeakReference<Context> contextRef;
    private final EventListener listener;
    private File file;

    public PrepareFileShareTask(Context context, Uri file, EventListener listener) {
        fileShareProvider = ProviderManager.getInstance().getFileShareClassificationProvider();
        uri = file;
        contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onPrepareStart(uri);
        }
    }

    @Override
    protected Long doInBackground(Void... params) {

        if (uri == null) {
            return Error.NOT_SUPPORTED_TYPE.getErrorCode();
        }

        final String scheme = uri.getScheme();
        if (scheme == null) {
            return Error.NOT_SUPPORTED_TYPE.getErrorCode();
        }

        // Identify the uri format
        File file = null;
        // A file-scheme Uri maps straight to a path; any other scheme needs the context to
        // resolve.
        if (scheme.equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
            file = FileUtil.uriToFile(uri);
        } else if (contextRef.get() != null) {
            file = FileUtil.getFileFromUri(contextRef.get(), uri);
        }

        if (file != null) {
            // java.io.File.length returns 0 for a missing file, so such a file passes as a
            // zero-byte success.
            long bytes = file.length();
            final long fileSize = bytes;
            // Integer division to whole MiB means only 201 MiB and up is rejected. For example,
            // 210763775 bytes gives 200 and passes, while 210763776 gives 201 and fails.
            bytes = bytes / (1024L * 1024L);

            // Check file size limit (in MB)
            if (bytes > 200L) {
                if (!scheme.equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
                    // For non-file schemes the resolved file is deleted before rejecting, while a
                    // file-scheme path is left in place.
                    file.delete();
                }
                return Error.FILE_SIZE_LIMIT.getErrorCode();
            }

            this.file = file;
            return fileSize;
        } else {
            // If no file found, could be problem with internet connection
            if (!ElvavoNetworkUtil.isNetworkConnected()) {
                return Error.NO_CONNECTION.getErrorCode();
            } else {
                return Error.UNKNOWN.getErrorCode();
            }
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        if (listener == null) {
            return;
        }

        // Every Error code is negative and a size never is, so the sign alone tells them apart.
        if (result < 0) {
            notifyError(result);
        } else {
            listener.onPrepareSuccess(file, result);
        }
    }

    private void notifyError(long code) {
        if (listener != null) {
            listener.onPrepareError(uri, Error.fromCode(code));
        }
    }

    public enum Error {
            NOT_SUPPORTED_TYPE(-10),
            FILE_SIZE_LIMIT(-20),
            NO_CONNECTION(-30),
            UNKNOWN(-40);

            private long errorCode;

            Error(long errorCode) {
                this.errorCode = errorCode;
            }

            public long getErrorCode() {
                return errorCode;
            }

            /**
             * Any code not in the table maps to UNKNOWN.
             */
            static Error fromCode(long errorCode) {
                for (Error error : Error.values()) {
                    if (errorCode == error.getErrorCode()) return error;
                }
                return Error.UNKNOWN;
            }
        }

    public interface EventListener {

            void onPrepareStart(Uri uri);

            void onPrepareError(Uri uri, Error error);

            void onPrepareSuccess(File file, long fileSize);
        }
}
