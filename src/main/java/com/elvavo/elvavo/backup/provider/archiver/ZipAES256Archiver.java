/*
 * Implements the archive step as a password-protected zip built and unpacked by
 * ZipAES256NativeWrapper. BackupFolderManager supplies the source folder, the zip file and the
 * extraction folder, and the password decorator is asked for the password on each call. A native
 * return code of 0 means success; any other code is logged through ErrorCode.fromCode.
 */
package com.elvavo.elvavo.backup.provider.archiver;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.provider.AtomicOperation;
import com.elvavo.elvavo.backup.provider.IArchive;
import com.elvavo.elvavo.backup.provider.IPasswordDecorator;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;
import com.elvavo.elvavo.utils.DeviceInfoUtil;
import com.elvavo.elvavo.utils.zip.ZipAES256NativeWrapper;

import java.io.File;
import java.util.Collection;

import org.apache.commons.io.FileUtils;

public class ZipAES256Archiver extends AtomicOperation implements IArchive {

    private final BackupFolderManager folderManager;
    private final IPasswordDecorator passwordDecorator;
    private final ZipAES256NativeWrapper nativeWrapper;

    public ZipAES256Archiver(BackupFolderManager folderManager, IPasswordDecorator passwordDecorator) {
        this.folderManager = folderManager;
        this.passwordDecorator = passwordDecorator;

        nativeWrapper = new ZipAES256NativeWrapper();
    }

    @Override
    public OperationResult archive() {
        File sourceFolder = new File(folderManager.getBackupFolderPath());
        // A null extension filter with recursion on lists every file at any depth, so an empty
        // tree fails before a password is requested.
        Collection<File> files = FileUtils.listFiles(sourceFolder, null, true);

        if (files.isEmpty()) {
            Log.error("Archive backup, source folder is empty, " + sourceFolder);
            return OperationResult.FAILED_UNKNOWN;
        }

        String password = passwordDecorator.getPassword(false);
        if (TextUtils.isEmpty(password)) {
            Log.error("Archive backup, failed to get password");
            return OperationResult.FAILED_UNKNOWN;
        }

        File zipFile = folderManager.prepareZipFile();
        int result = nativeWrapper.createZipFromFolder(
                zipFile.getAbsolutePath(),
                sourceFolder.getAbsolutePath(),
                password);

        boolean success = result == 0;
        if (!success) {
            Log.error("Archive backup Native Error: " + ZipAES256NativeWrapper.ErrorCode.fromCode(result));
        }

        // A native failure is blamed on space only when the source folder outgrows free storage: a
        // 200 MB folder with 120 MB free gives FAILED_NOT_ENOUGH_LOCAL_SPACE, while with 300 MB
        // free it gives FAILED_UNKNOWN.
        if (!success && FileUtils.sizeOfDirectory(sourceFolder) > DeviceInfoUtil.getFreeStorageBytes()) {
            return OperationResult.FAILED_NOT_ENOUGH_LOCAL_SPACE;
        }

        return success ? OperationResult.EXECUTED : OperationResult.FAILED_UNKNOWN;
    }

    @Override
    public boolean unarchive() {
        File zipFile = folderManager.getZipFile();

        // A missing or zero-length zip fails without asking for a password.
        if (!zipFile.exists() || zipFile.length() == 0L) {
            Log.error("Archive backup, backup don't exist");
            return false;
        }

        // Fetched before the password, so this call runs even when the password lookup then fails.
        File destinationPath = folderManager.getEmptyBackupFolder();
        String password = passwordDecorator.getPassword(false);
        if (TextUtils.isEmpty(password)) {
            Log.error("Archive backup, failed to get password");
            return false;
        }

        int result = nativeWrapper.extractZip(
                zipFile.getAbsolutePath(),
                destinationPath.getAbsolutePath(),
                password);

        // Only a boolean leaves here; runRestore then chooses between low space and unknown
        // failure.
        boolean success = result == 0;
        if (!success) {
            Log.error("Unarchive backup Native Error: " + ZipAES256NativeWrapper.ErrorCode.fromCode(result));
        }

        return success;
    }
}
