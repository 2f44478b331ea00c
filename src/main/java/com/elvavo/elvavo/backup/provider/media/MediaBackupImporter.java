/*
 * Restores media items from a backup entity by copying each supported item's local source file
 * into the backup media folder that the folder manager gives for its content type. importEntity
 * first checks that the backup root folder exists, then walks the items in order. resolveLocalFile
 * and resolveTargetFile each return null to skip an item, and copyFile does the streaming copy. A
 * copy that reports CANCELED or FAILED_NOT_ENOUGH_LOCAL_SPACE stops the whole import and is
 * returned as is, while skipped items never stop it. Cancellation comes from the inherited
 * isCancelled flag.
 */
package com.elvavo.elvavo.backup.provider.media;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.model.BackupMessageContentType;
import com.elvavo.elvavo.backup.model.entity.BackupEntity;
import com.elvavo.elvavo.backup.model.entity.BackupMediaItem;
import com.elvavo.elvavo.backup.provider.AtomicOperation;
import com.elvavo.elvavo.backup.provider.IImporter;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;
import com.elvavo.elvavo.backup.utils.UpdateType;
import com.elvavo.elvavo.utils.DeviceInfoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MediaBackupImporter extends AtomicOperation implements IImporter {
    private static final String TAG = MediaBackupImporter.class.getSimpleName();

    private final BackupFolderManager folderManager;

    public MediaBackupImporter(BackupFolderManager folderManager) {
        this.folderManager = folderManager;
    }

    @Override
    public UpdateType getUpdateType() {
        return UpdateType.MEDIA_IMPORTING;
    }

    @Override
    public OperationResult importEntity(BackupEntity backupEntity) {

        Log.info(TAG, "MediaBackupImporter started");

        // Without an existing root directory there is nowhere to write, so the import fails before
        // any item is touched.
        final File rootFolder = new File(folderManager.getBackupFolderPath());
        if (!rootFolder.exists() || !rootFolder.isDirectory()) {
            Log.error(TAG, "Root folder should exist");
            return OperationResult.FAILED_UNKNOWN;
        }

        List<BackupMediaItem> mediaItems = backupEntity.getMediaItems();

        // Items are handled in list order, and nothing here removes files already copied when a
        // later item aborts the loop.
        for (BackupMediaItem mediaItem : mediaItems) {
            if (!isSupportedType(mediaItem.getContentType())) {
                continue;
            }

            File inputFile = resolveLocalFile(mediaItem.getRemoteUrl());
            if (inputFile == null) {
                continue;
            }

            File outputFile = resolveTargetFile(mediaItem);
            if (outputFile == null) {
                continue;
            }

            OperationResult copyResult = copyFile(inputFile, outputFile);
            // Only EXECUTED lets the loop continue. copyFile returns only EXECUTED, CANCELED or
            // FAILED_NOT_ENOUGH_LOCAL_SPACE, which are exactly the cases isSuccess accepts without
            // throwing.
            if (!isSuccess(copyResult)) {
                Log.info(TAG, "MediaBackupImporter aborted: " + copyResult);
                return copyResult;
            }
        }

        Log.info(TAG, "MediaBackupImporter finished");

        return OperationResult.EXECUTED;
    }

    /**
     * Streams the input into the output through a 1024-byte buffer and checks for cancellation
     * after each chunk is written. Returning from inside the try still runs the finally block, so
     * both streams are closed on every exit. An IOException becomes FAILED_NOT_ENOUGH_LOCAL_SPACE
     * only when the input is larger than the free storage reported by DeviceInfoUtil. Otherwise it
     * is logged and the method falls through to EXECUTED.
     */
    private OperationResult copyFile(File inputFile, File outputFile) {
        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(inputFile);
            out = new FileOutputStream(outputFile);
            byte[] bytes = new byte[1024];
            int length;
            // read returns -1 at end of stream and may fill less than the whole buffer, so only
            // the first length bytes are written.
            while ((length = in.read(bytes)) != -1) {
                out.write(bytes, 0, length);
                if (isCancelled()) {
                    return OperationResult.CANCELED;
                }
            }
        } catch (IOException e) {
            Log.error(TAG, "Failed to copy file from " + inputFile.getAbsolutePath() + " to " + outputFile.getAbsolutePath());
            //check if no enough space on storage
            if (inputFile.length() > DeviceInfoUtil.getFreeStorageBytes()) {
                OperationResult error = OperationResult.FAILED_NOT_ENOUGH_LOCAL_SPACE;
                Log.debug(TAG, error.getMessage());
                return error;
            }
        } finally {
            // Close errors are caught so they cannot replace the result already chosen.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    //ignore
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
        return OperationResult.EXECUTED;
    }

    /**
     * Maps a copy result to continue or abort. Any other value throws IllegalArgumentException, so
     * a new result returned by copyFile must be added here.
     */
    private boolean isSuccess(OperationResult operation) {
        switch (operation) {
            case EXECUTED:
                return true;
            case FAILED_NOT_ENOUGH_LOCAL_SPACE:
            case CANCELED:
                return false;
            default:
                throw new IllegalArgumentException("Operation result is not supported");
        }
    }

    /**
     * Only these four content types are imported. Every other type reaches the false return, and
     * the item is skipped without a log entry.
     */
    private boolean isSupportedType(BackupMessageContentType type) {
        switch (type) {
            case AUDIO:
            case FILE:
            case IMAGE:
            case VIDEO:
                return true;
        }
        return false;
    }

    /**
     * The item's remote URL is used as a local file path. Null or empty means the media was never
     * downloaded, and a missing path or a directory is also skipped; each case returns null.
     */
    private File resolveLocalFile(String remoteUrl) {
        if (TextUtils.isEmpty(remoteUrl)) {
            Log.info(TAG, "Local media is not downloaded: " + remoteUrl);
            return null;
        }

        File file = new File(remoteUrl);
        if (!file.exists() || file.isDirectory()) {
            Log.error(TAG, "Failed to import media: " + remoteUrl);
            return null;
        }

        return file;
    }

    /**
     * Builds the destination from the description, used as a file name inside the type's backup
     * media folder. It returns null when the manager has no folder for the type, when the
     * description is null, or when the name escapes the folder.
     */
    private File resolveTargetFile(BackupMediaItem backupMediaItem) {

        File contentFolder = folderManager.getBackupMediaFolder(backupMediaItem.getContentType());

        if (contentFolder == null) {
            Log.error(TAG, "File type is not supported " + backupMediaItem.getContentType());
            return null;
        }

        if (backupMediaItem.getDescription() == null) {
            Log.error(TAG, "File is corrupted");
            return null;
        }

        File file = new File(contentFolder, backupMediaItem.getDescription());
        if (!isInsideFolder(contentFolder, file)) {
            Log.error(TAG, "Invalid file name " + backupMediaItem.getDescription());
            return null;
        }
        // An existing non-empty file is deleted first. An empty one is left in place and is
        // truncated when copyFile opens it for writing.
        if (file.exists() && (file.length() > 0)) {
            Log.error(TAG, "File already exist, remove old file " + file.getAbsolutePath());
            file.delete();
        }

        return file;
    }

    /**
     * Compares canonical paths, which resolves "..", so a name like "../x" is rejected. The
     * separator is appended so that a sibling such as /data/media2/a does not match the folder
     * /data/media. A failure to canonicalize counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
