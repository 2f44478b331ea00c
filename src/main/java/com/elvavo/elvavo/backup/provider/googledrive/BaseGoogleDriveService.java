/*
 * Shared base for the Drive uploader and downloader: holds the Drive client and folder manager,
 * finds the backup file kept in the app data space, reads remaining quota and maps IOExceptions to
 * results. Subclasses call findBackupFileId before each transfer and apply their own fallback when
 * toOperationResult returns null.
 */
package com.elvavo.elvavo.backup.provider.googledrive;

import android.text.TextUtils;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.provider.AtomicOperation;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;
import com.elvavo.elvavo.social.GoogleAccountManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

class BaseGoogleDriveService extends AtomicOperation {

    final Drive drive;
    final BackupFolderManager folderManager;

    BaseGoogleDriveService(BackupFolderManager folderManager) {
        this.folderManager = folderManager;

        // Fails with IllegalArgumentException when GoogleAccountManager has no Drive client yet,
        // so subclasses cannot be built before it is set up.
        Drive drive = GoogleAccountManager.getInstance().getDrive();
        if (drive == null) {
            throw new IllegalArgumentException("Drive Service is not initialized");
        }
        this.drive = drive;
    }

    long getRemainingQuota() throws IOException {
        About about = drive.about().get().execute();
        // For example, 15,000 bytes total with 14,200 used leaves 800.
        return about.getQuotaBytesTotal() - about.getQuotaBytesUsed();
    }

    // Returns the id of the single backup file; duplicates are all deleted
    String findBackupFileId() throws IOException {
        List<File> listOfFiles = listBackupFiles();
        switch (listOfFiles.size()) {
            case 0:
                return null;
            case 1:
                return listOfFiles.get(0).getId();
            // With two or more matches every one is deleted and null is returned, so the next
            // upload inserts a fresh file and a download finds none.
            default:
                for (File eachFile : listOfFiles) {
                    drive.files().delete(eachFile.getId()).execute();
                }
                return null;
        }
    }

    private List<File> listBackupFiles() throws IOException {
        // Matches any title containing the default zip name, only inside appDataFolder, where
        // createDriveFile places uploads.
        return drive.files().list().setQ(String
                .format(Locale.US, "title contains '%s'", folderManager.getDefaultZipFileName()))
                .setSpaces("appDataFolder")
                .execute().getItems();
    }

    /**
     * Cancellation wins over the exception itself; only the exact message NetworkError maps to
     * FAILED_NO_CONNECTION, and null leaves the choice to the caller.
     */
    OperationResult toOperationResult(IOException exception) {
        if (isCancelled()) {
            return OperationResult.CANCELED;
        }

        String errorMessage = exception.getMessage();
        if (!TextUtils.isEmpty(errorMessage) && TextUtils.equals(errorMessage, "NetworkError")) {
            return OperationResult.FAILED_NO_CONNECTION;
        }
        return null;
    }
}
