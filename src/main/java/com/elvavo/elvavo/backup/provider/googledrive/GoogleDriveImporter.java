/*
 * Downloads the single Drive backup file into the local zip location from BackupFolderManager.
 * download() finds the file id, compares its size with free local storage, then streams the media
 * into the file in 1024-byte chunks, checking cancellation after each write. Failures map to
 * results much as in the exporter, with a local space check in place of a cloud quota check.
 */
package com.elvavo.elvavo.backup.provider.googledrive;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.elvavo.Log;
import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.provider.IFileImporter;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;
import com.elvavo.elvavo.backup.utils.UpdateType;
import com.elvavo.elvavo.utils.DeviceInfoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class GoogleDriveImporter extends BaseGoogleDriveService implements IFileImporter {

    private static final String TAG = GoogleDriveImporter.class.getSimpleName();

    public GoogleDriveImporter(BackupFolderManager folderManager) {
        super(folderManager);
    }

    @Override
    public OperationResult download() {
        // Stays -1 until metadata is read, so for an earlier failure the later space check is
        // false: -1 exceeds no non-negative free byte count.
        long fileSize = -1;

        try {
            Log.debug(TAG, "start downloading");
            String backupFileId = findBackupFileId();
            // Null covers both no backup and duplicates just deleted by findBackupFileId.
            if (backupFileId == null) {
                return OperationResult.FAILED_UNKNOWN;
            }

            Drive.Files.Get get = drive.files().get(backupFileId);
            com.google.api.services.drive.model.File file = get.execute();
            fileSize = file.getFileSize();

            // For example, a 300 MB file with 200 MB free stops here before any byte is written.
            if (fileSize > DeviceInfoUtil.getFreeStorageBytes()) {
                OperationResult result = OperationResult.FAILED_NOT_ENOUGH_LOCAL_SPACE;
                Log.debug(TAG, result.getMessage());
                return result;
            }

            // The same Get request that returned the metadata now fetches the media.
            OperationResult result = writeStream(get.executeMediaAsInputStream(), folderManager.prepareZipFile());
            Log.debug(TAG, "obtain finished: " + result);
            return result;

        } catch (SocketException | SSLException | UnknownHostException ex) {
            Log.error(TAG, "drive obtain failed: " + ex.getLocalizedMessage());
            return OperationResult.FAILED_NO_CONNECTION;
        } catch (UserRecoverableAuthIOException ex) {
            Log.error(TAG, "drive service initialization failed: " + ex.getLocalizedMessage());
            return OperationResult.FAILED_CLOUD_SYNC;
        } catch (IOException ex) {
            Log.error(TAG, "drive obtain failed: " + ex.getLocalizedMessage());
            // Check is cancelled
            OperationResult operationResult = toOperationResult(ex);
            if (operationResult != null) {
                return operationResult;
            }

            // Query free local storage
            try {
                // Compared again with current free space; any exception from this check is ignored
                // and FAILED_UNKNOWN returned.
                if (fileSize > DeviceInfoUtil.getFreeStorageBytes()) {
                    OperationResult result = OperationResult.FAILED_NOT_ENOUGH_LOCAL_SPACE;
                    Log.debug(TAG, result.getMessage());
                    return result;
                }
            } catch (Exception ignored) {
            }
            return OperationResult.FAILED_UNKNOWN;
        }
    }

    /**
     * A read of -1 at end of stream, or 0, ends the loop. On cancel the target keeps the bytes
     * written so far and CANCELED is returned; the finally block closes both streams on every
     * path, the input even if closing the output throws, and IOExceptions reach download's catch
     * blocks.
     */
    private OperationResult writeStream(InputStream inputStream, File targetFile) throws IOException {
        OutputStream outputStream = null;
        try {
        outputStream = new FileOutputStream(targetFile);
        int read;
        byte[] bytes = new byte[1024];

        while ((read = inputStream.read(bytes)) > 0) {
            outputStream.write(bytes, 0, read);

            if (isCancelled()) {
                outputStream.close();
                inputStream.close();
                return OperationResult.CANCELED;
            }
        }

        outputStream.close();
        inputStream.close();

        return OperationResult.EXECUTED;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } finally {
                inputStream.close();
            }
        }
    }

    @Override
    public UpdateType getUpdateType() {
        // Reported by FileTransferProvider.runFileImport before download() starts.
        return UpdateType.DRIVE_IMPORTING;
    }
}
