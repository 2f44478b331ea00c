/*
 * Uploads the backup zip to Drive's app data space, updating the existing backup file or inserting
 * a new one. export() runs the upload on a background executor and blocks its caller on a
 * SynchronousQueue until a result is handed over, either the upload's own or CANCELED offered by
 * cancel(). The upload maps each failure class to a result, checking cloud quota for otherwise
 * unexplained IOExceptions.
 */
package com.elvavo.elvavo.backup.provider.googledrive;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.DriveRequest;
import com.google.api.services.drive.model.ParentReference;
import com.elvavo.Log;
import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.provider.IFileExporter;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;
import com.elvavo.elvavo.backup.utils.UpdateType;
import com.elvavo.elvavo.utils.SettingChatBackupPreferences;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

public class GoogleDriveExporter extends BaseGoogleDriveService implements IFileExporter {

    private static final String TAG = GoogleDriveExporter.class.getSimpleName();

    /**
     * Has no capacity: an offer succeeds only while export() is waiting in poll, which is how the
     * worker and cancel() hand a result straight to the caller.
     */
    final SynchronousQueue<OperationResult> resultQueue = new SynchronousQueue<>();

    public GoogleDriveExporter(BackupFolderManager folderManager) {
        super(folderManager);
    }

    @Override
    public OperationResult export() {
        final File file = folderManager.getZipFile();

        // A missing or empty zip fails before any network call.
        if (!file.exists() || file.length() == 0) {
            return OperationResult.FAILED_UNKNOWN;
        }

        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                OperationResult result = uploadFile(file);
                // Keeps offering until export() takes the result, or stops once cancel() has
                // handed CANCELED over instead.
                try {
                    while (!resultQueue.offer(result, 1, TimeUnit.SECONDS) && !isCancelled()) {
                    }
                } catch (InterruptedException ignored) {
                }
            }
        });

        // Waits in 10-minute slices and swallows interrupts, so export() returns only once a
        // result arrives; if cancel() offers CANCELED while nobody is polling, that offer is
        // dropped and the worker's result is awaited instead.
        while (true) {
            try {
                OperationResult result = resultQueue.poll(10, TimeUnit.MINUTES);
                if (result != null) {
                    Log.debug(TAG, "result: " + result);
                    return result;
                }
            } catch (InterruptedException ignored) {
            }
        }
    }

    private OperationResult uploadFile(File file) {
        try {
            // First retrieve the file from the API.
            Log.debug(TAG, "get current file on drive before send");
            // May delete duplicate backups as a side effect; null here means insert rather than
            // update, keeping a single backup file.
            String backupFileId = findBackupFileId();
            com.google.api.services.drive.model.File body = createDriveFile(backupFileId);

            // Thrown as InterruptedIOException so cancellation before the upload takes the same
            // catch path as cancellation during it.
            if (isCancelled()) {
                throw new InterruptedIOException();
            }

            DriveRequest driveRequest;
            if (backupFileId == null) {
                driveRequest = drive.files().insert(body, new FileContent("application/zip", file));
            } else {
                driveRequest = drive.files().update(backupFileId, body, new FileContent("application/zip", file));
            }
            // 256 × 1024 = 262,144 bytes, the smallest chunk size MediaHttpUploader accepts; the
            // listener runs as chunks go out and aborts the request by throwing once cancelled.
            driveRequest.getMediaHttpUploader().setChunkSize(256 * 1024)
                    .setProgressListener(new MediaHttpUploaderProgressListener() {
                        @Override
                        public void progressChanged(MediaHttpUploader uploader) throws IOException {
                            if (isCancelled()) {
                                throw new InterruptedIOException();
                            }
                        }
                    });
            Log.debug(TAG, "start uploading");
            driveRequest.execute();

        } catch (InterruptedIOException ex) {
            // SocketTimeoutException is itself an InterruptedIOException and lands here; it counts
            // as a lost connection only when no cancel was requested, and every other interruption
            // counts as CANCELED.
            if (ex instanceof SocketTimeoutException && !isCancelled()) {
                Log.error(TAG, "drive send failed: " + ex.getLocalizedMessage());
                return OperationResult.FAILED_NO_CONNECTION;
            }
            Log.debug(TAG, "Task Canceled while uploading");
            return OperationResult.CANCELED;
        } catch (UserRecoverableAuthIOException ex) {
            Log.error(TAG, "drive service initialization failed: " + ex.getLocalizedMessage());
            // An account problem needing user action clears the stored last backup time and backup
            // preferences before reporting FAILED_CLOUD_SYNC; this catch must precede the generic
            // IOException one because it is a subclass.
            SettingChatBackupPreferences.setLastBackupTime(-1L);
            SettingChatBackupPreferences.resetBackupPreferences();
            return OperationResult.FAILED_CLOUD_SYNC;
        } catch (SocketException | SSLException | UnknownHostException ex) {
            Log.error(TAG, "drive send failed: " + ex.getLocalizedMessage());
            return isCancelled()
                    ? OperationResult.CANCELED
                    : OperationResult.FAILED_NO_CONNECTION;
        } catch (IOException ex) {
            Log.error(TAG, "drive send failed: " + ex.getLocalizedMessage());
            // Check is cancelled
            OperationResult operationResult = toOperationResult(ex);
            if (operationResult != null) {
                return operationResult;
            }

            // Query Remaining storage quota
            try {
                // Asked only after a failure: a 900 MB zip with 500 MB of quota left yields
                // FAILED_NOT_ENOUGH_CLOUD_SPACE, while a failing quota query falls back to the
                // same cancel and NetworkError mapping.
                if (file.length() > getRemainingQuota()) {
                    OperationResult result = OperationResult.FAILED_NOT_ENOUGH_CLOUD_SPACE;
                    Log.debug(TAG, result.getMessage());
                    return result;
                }
            } catch (IOException quotaException) {
                // Check is cancelled
                operationResult = toOperationResult(quotaException);
                if (operationResult != null) {
                    return operationResult;
                }
            }
            return OperationResult.FAILED_UNKNOWN;
        }

        Log.debug(TAG, "send successful");
        return OperationResult.EXECUTED;
    }

    private com.google.api.services.drive.model.File createDriveFile(String backupFileId) {
        String fileTitle = folderManager.getDefaultZipFileName();

        com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
        body.setTitle(fileTitle);

        DateTime dateTime = new DateTime(System.currentTimeMillis());
        // The created date is set only for a new file; an update sends just title, modified date
        // and parent.
        if (backupFileId == null) {
            body.setCreatedDate(dateTime);
        }
        body.setModifiedDate(dateTime);

        ParentReference parentReference = new ParentReference();
        // This is the space listBackupFiles searches, so an uploaded file is found again next
        // time.
        parentReference.setId("appDataFolder");
        body.setParents(Collections.singletonList(parentReference));

        Log.debug(TAG, "Google Drive File Data created");
        return body;
    }

    @Override
    public void cancel() {
        // Offers without waiting: CANCELED reaches export() only if that thread is blocked in poll
        // at this moment.
        super.cancel();
        Log.debug(TAG, "Task Canceled outside of uploading");
        resultQueue.offer(OperationResult.CANCELED);
    }

    @Override
    public UpdateType getUpdateType() {
        // Reported by FileTransferProvider.runFileExport before export() starts.
        return UpdateType.DRIVE_EXPORTING;
    }
}
