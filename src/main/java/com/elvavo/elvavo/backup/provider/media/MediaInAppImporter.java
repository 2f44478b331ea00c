/*
 * Copies media items from the backup media folders into the app's own media folders, taking both
 * folders for each content type from the folder manager. For each item the description is used as
 * the file name in both folders, and the name must stay inside each of them. The item's remote URL
 * is rewritten to the target path before the copy. Invalid or missing items are logged and
 * skipped; only cancellation or an I/O failure that looks like lack of space ends the import
 * early.
 */
package com.elvavo.elvavo.backup.provider.media;

import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.model.entity.BackupEntity;
import com.elvavo.elvavo.backup.model.entity.BackupMediaItem;
import com.elvavo.elvavo.backup.provider.AtomicOperation;
import com.elvavo.elvavo.backup.provider.IImporter;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;
import com.elvavo.elvavo.backup.utils.UpdateType;
import com.elvavo.elvavo.utils.DeviceInfoUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class MediaInAppImporter extends AtomicOperation implements IImporter {

    private final BackupFolderManager folderManager;

    public MediaInAppImporter(BackupFolderManager folderManager) {
        this.folderManager = folderManager;
    }

    @Override
    public UpdateType getUpdateType() {
        return UpdateType.MEDIA_IMPORTING;
    }

    @Override
    public OperationResult importEntity(BackupEntity backupEntity) {
        final List<BackupMediaItem> mediaItems = backupEntity.getMediaItems();
        for (BackupMediaItem mediaItem : mediaItems) {
            File foldersToCopy = folderManager.getBackupMediaFolder(mediaItem.getContentType());
            // Items whose type has no backup folder, or whose folder does not exist, go to the
            // else branch and are skipped.
            if (foldersToCopy != null && foldersToCopy.exists()) {
                String fileToCopyName = mediaItem.getDescription();
                if (TextUtils.isEmpty(fileToCopyName)) {
                    Log.error("Failed to import media, input file name is null " + mediaItem.getMediaId());
                    continue;
                }

                File fileToCopy = new File(foldersToCopy, fileToCopyName);
                // The check is made for both source and target because the same name is joined to
                // two different folders.
                if (!isInsideFolder(foldersToCopy, fileToCopy)) {
                    Log.error("Failed to import media, invalid file name " + mediaItem.getMediaId());
                    continue;
                }
                if (!fileToCopy.exists() || fileToCopy.isDirectory()) {
                    Log.error("Failed to import media, input file don't exist " + fileToCopy.getAbsolutePath());
                    continue;
                }

                File targetFolder = folderManager.getMediaFolder(mediaItem.getContentType());
                if (targetFolder == null) {
                    Log.warn("Failed to import media, file not supported " + mediaItem.getContentType());
                    continue;
                }

                File outputFile = new File(targetFolder, fileToCopyName);
                if (!isInsideFolder(targetFolder, outputFile)) {
                    Log.error("Failed to import media, invalid file name " + mediaItem.getMediaId());
                    continue;
                }
                // This is set before the copy is attempted, so the item refers to the target path
                // whatever the outcome of the copy below.
                mediaItem.setRemoteUrl(outputFile.getAbsolutePath());

                try {
                    // Cancellation is checked once per item, before its copy starts, so a copy
                    // already running is not interrupted.
                    if (isCancelled()) {
                        return OperationResult.CANCELED;
                    }
                    // Commons IO copyFile overwrites an existing target file.
                    FileUtils.copyFile(fileToCopy, outputFile);
                } catch (IOException e) {
                    //check if no enough space on storage
                    Log.error("Failed to copy file from " + fileToCopy.getAbsolutePath() + " to " + outputFile.getAbsolutePath());
                    // Lack of space is judged by comparing the source size with free storage. For
                    // example, a 30 MB file with 10 MB free aborts the import. Any other failure
                    // is logged with its stack trace, and the loop moves on to the next item.
                    if (fileToCopy.length() > DeviceInfoUtil.getFreeStorageBytes()) {
                        OperationResult error = OperationResult.FAILED_NOT_ENOUGH_LOCAL_SPACE;
                        Log.debug(error.getMessage());
                        return error;
                    } else {
                        Log.error(Log.getStackTraceString(e));
                        Log.error("Failed to copy file from " + fileToCopy.getAbsolutePath() + " to " + outputFile.getAbsolutePath());
                    }
                }
            } else {
                Log.error("Failed to import media, root don't exist for type " + mediaItem.getContentType());
            }
        }
        return OperationResult.EXECUTED;
    }

    /**
     * Uses the same canonical-path containment test as the backup importer. "..", a sibling folder
     * sharing the name prefix, or any IOException all make it return false.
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
