/*
 * Runs an unattended backup: it builds the encrypted archive, then uploads it to Google Drive,
 * retrying through recoverable failures. In both phases a recoverable failure makes the worker
 * wait on a SynchronousQueue for up to ten minutes. A service reconnect hands over EXECUTED and
 * cancel hands over CANCELED. The archive has its own zip name, so it stays apart from manual
 * backups, and it is deleted when the task finishes. A non-recoverable upload failure turns
 * automatic backup off.
 */
package com.elvavo.elvavo.backup.task.backup;

import android.content.Context;

import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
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
import com.elvavo.elvavo.backup.utils.ScheduleBackupUtils;
import com.elvavo.elvavo.backup.utils.UpdateType;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.social.GoogleAccountManager;
import com.elvavo.elvavo.utils.SettingChatBackupPreferences;
import com.elvavo.utils.ElvavoNetworkUtil;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import com.elvavo.elvavo.main.ApplicationClass$IElvavoConnectListener;

public class BackupScheduleTask extends BaseFileTransferTask implements ApplicationClass$IElvavoConnectListener {
    /**
     * A hand-off queue: offer succeeds only while the worker is blocked in poll, so signals sent
     * at any other moment are dropped, not stored.
     */
    private final SynchronousQueue<OperationResult> resultQueue = new SynchronousQueue<>();
    private final ApplicationClass app;

    public BackupScheduleTask(IFileTransferProgressListener progressListener) {
        super(progressListener, new BackupFolderManager("WispiBackupSchedule"));
        app = ApplicationClass.getInstance();
        // Called after super has set folderManager, because the importers, archiver and exporter
        // all take it.
        setupProvider();
    }

    @Override
    protected void setupProvider() {
        ElvavoPasswordDecorator decorator = new ElvavoPasswordDecorator();
        FileTransferProvider.Builder providerBuilder = new FileTransferProvider.Builder()
                .setExporter(new SQLiteExporter())
                .addImporter(new RLMImporter(folderManager, decorator))
                .setProgressListener(progressListener)
                .setArchive(new ZipAES256Archiver(folderManager, decorator))
                .setFileExporter(new GoogleDriveExporter(folderManager));

        // Read once at construction, so a later change to the media preference does not affect
        // this task.
        if (SettingChatBackupPreferences.isBackupIncludeMedia()) {
            providerBuilder.addImporter(new MediaBackupImporter(folderManager));
        }

        provider = providerBuilder.build();
    }

    @Override
    protected OperationResult runTask(Context context) throws Exception {
        Log.info("Start schedule task");
        // The upload loop runs only if archive creation succeeded. The connect listener is
        // registered only then, so reconnects can wake the upload wait.
        OperationResult result = sendWithRetry(provider);
        if (OperationResult.isExecuted(result)) {
            app.addConnectListener(this);
            result = runSendLoop();

            if (OperationResult.isExecuted(result)) {
                SettingChatBackupPreferences.setLastBackupTime(System.currentTimeMillis());
            } else if (OperationResult.isCanceled(result)) {
                return result;
            } else { // failure case
                ScheduleBackupUtils.cancelBackup(context);
                SettingChatBackupPreferences.AutoBackupSetting.CHAT_BACKUP_NEVER.saveToPreferences();
                if (OperationResult.isCloudSyncFailed(result)) {
                    GoogleAccountManager.getInstance().signOut();
                }
            }
        }
        return result;
    }

    private OperationResult sendWithRetry(FileTransferProvider provider) {
        while (true) {
            try {
                OperationResult result = provider.runBackup();
                Log.info("Schedule backup started");

                // Success and non-recoverable failures end the loop at once; only recoverable
                // failures lead to a wait and another runBackup.
                if (!OperationResult.isRecoverableFailure(result)) return result;

                Log.info("Schedule backup failed, wait fot resume");
                notifyUpdate(UpdateType.SCHEDULE_FAILING);
                // A CANCELED hand-off ends the retries; an EXECUTED one from a reconnect starts
                // the next attempt.
                result = resultQueue.poll(10, TimeUnit.MINUTES);

                if (OperationResult.isCanceled(result)) {
                    return result;
                }
            } catch (InterruptedException e) {
            }
        }
    }

    private OperationResult runSendLoop() {
        OperationResult result = OperationResult.FAILED_UNKNOWN;
        SettingChatBackupPreferences.AutoBackupSetting autoBackupType = SettingChatBackupPreferences.AutoBackupSetting.getBackupAutoType();

        // Upload runs only for periodic settings; never and on-tap return FAILED_UNKNOWN, which
        // runTask handles as a failure.
        if (autoBackupType == SettingChatBackupPreferences.AutoBackupSetting.CHAT_BACKUP_NEVER
                || autoBackupType == SettingChatBackupPreferences.AutoBackupSetting.CHAT_BACKUP_AUTO_ON_TAP) {
            return result;
        }

        while (true) {
            // Starts true so a disallowed network counts as recoverable. With Wi-Fi-only set and
            // only mobile data, nothing is exported, and the loop waits, then checks the network
            // again.
            boolean recoverableFailure = true;
            try {
                // Checked before each attempt because a cancel offered while no wait was in
                // progress is lost from the queue.
                if (provider.isCancelled()) {
                    return OperationResult.CANCELED;
                }

                if (isNetworkAllowed()) {
                    Log.info("Schedule send started");
                    result = provider.runFileExport();
                    recoverableFailure = OperationResult.isRecoverableFailure(result);
                }

                if (!recoverableFailure) return result;

                Log.info("Schedule backup send, wait fot resume");
                notifyUpdate(UpdateType.SCHEDULE_FAILING);
                OperationResult resumeResult = resultQueue.poll(10, TimeUnit.MINUTES);
                if (OperationResult.isCanceled(resumeResult)) {
                    return resumeResult;
                }
            } catch (InterruptedException e) {
            }
        }
    }

    private boolean isNetworkAllowed() {
        // Allowed unless the setting is Wi-Fi only and Wi-Fi is not connected.
        return SettingChatBackupPreferences.BackupOverNetwork.getBackupNetworkType()
                != SettingChatBackupPreferences.BackupOverNetwork.CHAT_BACKUP_NETWORK_WIFI || ElvavoNetworkUtil.isWifiConnected();
    }

    @Override
    protected void onTransferFinished(OperationResult result) {
        // Base cleanup and the listener result come first, then the listener is unregistered and
        // the scheduled zip removed, so it is not kept after a finished run.
        super.onTransferFinished(result);
        app.removeConnectListener(this);
        folderManager.deleteZipFile();
    }

    @Override
    public void cancel() {
        Log.info("Try to cancel schedule backup");
        // The offer comes before super.cancel interrupts the thread. A worker blocked in poll
        // therefore receives CANCELED and returns, rather than only being interrupted, which the
        // loops catch and retry.
        if (isRunning()) resultQueue.offer(OperationResult.CANCELED);
        super.cancel();
    }

    @Override
    public void onServiceDisconnected() {

    }

    @Override
    public void onServiceConnected(IElvavoConnect service) {
        Log.info("onServiceConnected, try to resume send");
        // Wakes a waiting loop early after a reconnect; dropped when nothing is waiting.
        if (isRunning()) resultQueue.offer(OperationResult.EXECUTED);
    }

    @Override
    public void onServiceCreated() {

    }
}
