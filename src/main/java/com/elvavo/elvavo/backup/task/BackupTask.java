/*
 * Runs a manual backup. The provider chain is built from the SQLite, Realm, zip archiver and media
 * steps, plus a Google Drive exporter unless automatic backup is set to never. execute runs the
 * local backup and, if it succeeded and the provider has a cloud exporter, uploads the archive.
 * uploadArchive is shared with BackupDriveTask and reports each outcome through notifyUpdate.
 */
package com.elvavo.elvavo.backup.task;

import android.content.Context;

import com.elvavo.Log;
import com.elvavo.elvavo.backup.IFileTransferProgressListener;
import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.provider.FileTransferProvider;
import com.elvavo.elvavo.backup.provider.UpdateType;
import com.elvavo.elvavo.backup.provider.archiver.ZipAES256Archiver;
import com.elvavo.elvavo.backup.provider.googledrive.GoogleDriveExporter;
import com.elvavo.elvavo.backup.provider.media.MediaBackupImporter;
import com.elvavo.elvavo.backup.provider.realm.RLMImporter;
import com.elvavo.elvavo.backup.provider.security.ElvavoPasswordDecorator;
import com.elvavo.elvavo.backup.provider.sqlite.SQLiteExporter;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;
import com.elvavo.elvavo.social.GoogleAccountManager;
import com.elvavo.elvavo.utils.SettingChatBackupPreferences;
import com.elvavo.utils.ElvavoNetworkUtil;

import java.io.File;

public class BackupTask extends BaseFileTransferTask {

	public BackupTask(IFileTransferProgressListener progressListener) {
		super(progressListener);

		initProvider();
	}

	@Override
	protected void initProvider() {
		folderManager = new BackupFolderManager();
		ElvavoPasswordDecorator passwordDecorator = new ElvavoPasswordDecorator();

		FileTransferProvider.Builder providerBuilder = new FileTransferProvider.Builder()
				.add(new SQLiteExporter())
				.add(new RLMImporter(folderManager, passwordDecorator))
				.add(new ZipAES256Archiver(folderManager, passwordDecorator))
				.add(new MediaBackupImporter(folderManager))
				.add(progressListener);

		// Checked once at construction, so changing the setting later does not alter this task's
		// provider.
		if (isDriveUploadEnabled()){
			providerBuilder.add(new GoogleDriveExporter(folderManager));
		}

		provider = providerBuilder.build();
	}

	@Override
	protected OperationResult execute(Context context) throws Exception {
		Log.info("Start backup task");

		OperationResult result = provider.backup();

		// The upload is tried only after a backup that succeeded and was not canceled.
		if (OperationResult.isSuccessful(result) && !OperationResult.isCanceled(result)) {
			if (provider.hasCloudExporter()) {
				uploadArchive(false);
			}
		}

		return result;
	}

	void uploadArchive(boolean forceUpload) {
		File file = folderManager.getArchiveFile();

		// A missing or empty archive returns without any update, so listeners receive no drive
		// status at all.
		if (file.exists() && file.length() != 0) {
			if (!ElvavoNetworkUtil.isNetworkAvailable()) {
				notifyUpdate(UpdateType.DRIVE_FAILED);
			} else {
				SettingChatBackupPreferences.BackupOverNetwork backupOverNetwork = SettingChatBackupPreferences.BackupOverNetwork.getBackupNetworkType();

				// forceUpload bypasses only the Wi-Fi preference; the network-availability check
				// above still applies.
				if (!forceUpload &&
						backupOverNetwork == SettingChatBackupPreferences.BackupOverNetwork.CHAT_BACKUP_NETWORK_WIFI &&
						!ElvavoNetworkUtil.isWifiConnected()) {
					notifyUpdate(UpdateType.DRIVE_WIFI_FAILED);
				} else {
					notifyUpdate(UpdateType.DRIVE_EXPORTING);
					OperationResult result = provider.uploadToCloud();

					if (OperationResult.isSuccessful(result)) {
						SettingChatBackupPreferences.setLastBackupTime(System.currentTimeMillis());
					} else if (OperationResult.isAuthFailure(result)) {
						GoogleAccountManager.getInstance().signOut();
					} else if (!OperationResult.isCanceled(result)) {
						notifyUpdate(UpdateType.DRIVE_FAILED);
					}
				}
			}
		}
	}

	private boolean isDriveUploadEnabled() {
		// Every setting except never counts as enabled, including on tap.
		boolean result = SettingChatBackupPreferences.AutoBackupSetting.getBackupAutoType() != SettingChatBackupPreferences.AutoBackupSetting.CHAT_BACKUP_NEVER;
		Log.info("Drive upload available: " + result);
		return result;
	}
}
