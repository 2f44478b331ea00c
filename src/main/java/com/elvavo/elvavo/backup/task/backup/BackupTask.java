/*
 * Manual backup: it builds the encrypted archive into the per-user default zip, then uploads it to
 * Google Drive when automatic backup is enabled. runTask calls the provider's backup and then
 * sendToDrive. sendToDrive checks the archive and network before exporting and turns each outcome
 * into a listener update or a stored-state change. BackupDriveTask reuses sendToDrive to upload
 * without rebuilding.
 */
package com.elvavo.elvavo.backup.task.backup;

import android.content.Context;

import com.elvavo.Log;
import com.elvavo.elvavo.backup.IFileTransferProgressListener;
import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.provider.FileTransferProvider;
import com.elvavo.elvavo.backup.provider.archiver.ZipAES256Archiver;
import com.elvavo.elvavo.backup.provider.googledrive.GoogleDriveExporter;
import com.elvavo.elvavo.backup.provider.media.MediaBackupImporter;
import com.elvavo.elvavo.backup.provider.realm.RLMImporter;
import com.elvavo.elvavo.backup.provider.security.ElvavoPasswordDecorator;
import com.elvavo.elvavo.backup.provider.sqlite.SQLiteExporter;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;
import com.elvavo.elvavo.backup.task.BaseFileTransferTask;
import com.elvavo.elvavo.backup.utils.UpdateType;
import com.elvavo.elvavo.social.GoogleAccountManager;
import com.elvavo.elvavo.utils.SettingChatBackupPreferences;
import com.elvavo.utils.ElvavoNetworkUtil;

import java.io.File;

public class BackupTask extends BaseFileTransferTask {
    public BackupTask(IFileTransferProgressListener progressListener) {
        // The default folder manager makes the archive the per-user zip that BackupDriveTask also
        // uses.
        super(progressListener, new BackupFolderManager());
        setupProvider();
    }

    @Override
    protected void setupProvider() {
        ElvavoPasswordDecorator decorator = new ElvavoPasswordDecorator();
        FileTransferProvider.Builder providerBuilder = new FileTransferProvider.Builder()
                .setExporter(new SQLiteExporter())
                .addImporter(new RLMImporter(folderManager, decorator))
                .setArchive(new ZipAES256Archiver(folderManager, decorator))
                .addImporter(new MediaBackupImporter(folderManager))
                .setProgressListener(progressListener);

        // The Drive exporter is attached only when automatic backup is not set to never, and
        // runTask uploads only when it is present.
        if (isDriveEnabled()) {
            providerBuilder.setFileExporter(new GoogleDriveExporter(folderManager));
        }

        provider = providerBuilder.build();
    }

    @Override
    protected OperationResult runTask(Context context) throws Exception {
        Log.info("Start backup task");
        OperationResult result = provider.runBackup();
        // The upload outcome does not change the returned result; upload problems surface only as
        // state updates.
        if (OperationResult.isExecuted(result) && !OperationResult.isCanceled(result) && provider.hasFileExporter()) {
            sendToDrive(false);
        }
        return result;
    }

    /**
     * Package-private so BackupDriveTask can call it. Returns silently when the zip is missing or
     * empty, since there is nothing to send.
     */
    void sendToDrive(boolean isSchedule) {
        File file = folderManager.getZipFile();
        if (!file.exists() || file.length() == 0) {
            return;
        }

        if (!ElvavoNetworkUtil.isNetworkConnected()) {
            notifyUpdate(UpdateType.DRIVE_FAILED);
            return;
        }

        SettingChatBackupPreferences.BackupOverNetwork network = SettingChatBackupPreferences.BackupOverNetwork.getBackupNetworkType();
        // The Wi-Fi-only preference is enforced only for non-scheduled sends; isSchedule true
        // skips it.
        if (!isSchedule && network == SettingChatBackupPreferences.BackupOverNetwork.CHAT_BACKUP_NETWORK_WIFI && !ElvavoNetworkUtil.isWifiConnected()) {
            notifyUpdate(UpdateType.DRIVE_WIFI_FAILED);
            return;
        }

        notifyUpdate(UpdateType.DRIVE_EXPORTING);

        // Success records the backup time, and a cloud sync failure signs the Google account out
        // without a failure update. Cancellation stays silent, and any other result reports
        // DRIVE_FAILED.
        OperationResult result = provider.runFileExport();
        if (OperationResult.isExecuted(result)) {
            SettingChatBackupPreferences.setLastBackupTime(System.currentTimeMillis());
        } else if (OperationResult.isCloudSyncFailed(result)) {
            GoogleAccountManager.getInstance().signOut();
        } else if (!OperationResult.isCanceled(result)) {
            notifyUpdate(UpdateType.DRIVE_FAILED);
        }
    }

    private boolean isDriveEnabled() {
        boolean result = SettingChatBackupPreferences.AutoBackupSetting.getBackupAutoType()
                != SettingChatBackupPreferences.AutoBackupSetting.CHAT_BACKUP_NEVER;
        Log.info("Drive send available: " + result);
        return result;
    }
}
