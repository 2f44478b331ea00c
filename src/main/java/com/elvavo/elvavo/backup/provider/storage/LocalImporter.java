/*
 * Brings a user-chosen backup archive from a Uri to the zip path of the given BackupFolderManager,
 * so later import steps find it where a local backup would be. download reports EXECUTED when the
 * archive is in place and FAILED_UNKNOWN otherwise.
 */
package com.elvavo.elvavo.backup.provider.storage;

import android.net.Uri;

import com.elvavo.Log;
import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.provider.AtomicOperation;
import com.elvavo.elvavo.backup.provider.IFileImporter;
import com.elvavo.elvavo.backup.utils.UpdateType;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.FileUtil;

import java.io.File;
import java.io.IOException;

public class LocalImporter extends AtomicOperation implements IFileImporter {
    private final BackupFolderManager folderManager;
    private final Uri uri;

    public LocalImporter(BackupFolderManager folderManager, Uri uri) {
        this.folderManager = folderManager;
        this.uri = uri;
    }

    @Override
    public OperationResult download() {
        return importFromUri(new File(folderManager.getZipFilePath()), uri) ? OperationResult.EXECUTED : OperationResult.FAILED_UNKNOWN;
    }

    private boolean importFromUri(File zipFile, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        File tempFile;
        // A file Uri is used in place; any other scheme is first copied into the cache under the
        // zip file's name.
        if (scheme.equalsIgnoreCase("file")) {
            tempFile = FileUtil.uriToFile(uri);
        } else {
            tempFile = FileUtil.copyUriToCache(ApplicationClass.getInstance(), uri, folderManager.getZipFile().getName());
        }

        if (tempFile == null) {
            return false;
        }

        try {
            // When the Uri already resolves to the target zip there is nothing to copy.
            if (zipFile.equals(tempFile)) {
                return true;
            }
            FileUtil.copyFileChecked(tempFile, zipFile, true);
        } catch (IOException e) {
            // Copy failures are logged and turned into a failed import rather than thrown.
            Log.error(e.getLocalizedMessage());
            return false;
        }
        // a copy made from a content uri is only temporary
        if (scheme.equalsIgnoreCase("content")) {
            tempFile.delete();
        }
        return true;
    }

    @Override
    public UpdateType getUpdateType() {
        return UpdateType.LOCAL_IMPORTING;
    }
}
