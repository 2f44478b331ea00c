/*
 * Restores backup data, first downloading the archive from Google Drive when that option is
 * chosen. The static restoring flag is set for the span of execute and cleared on each return and
 * on cancel; isRestoring exposes it to other code. On success, onFinished reloads the application
 * and clears the pending-restore preference. Drive restores also clean their download folder.
 */
package com.elvavo.elvavo.backup.task;

import android.content.Context;

import com.elvavo.Log;
import com.elvavo.elvavo.backup.IFileTransferProgressListener;
import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.RestoreOption;
import com.elvavo.elvavo.backup.provider.FileTransferProvider;
import com.elvavo.elvavo.backup.provider.archiver.ZipAES256Archiver;
import com.elvavo.elvavo.backup.provider.googledrive.GoogleDriveImporter;
import com.elvavo.elvavo.backup.provider.media.MediaInAppImporter;
import com.elvavo.elvavo.backup.provider.realm.RLMExporter;
import com.elvavo.elvavo.backup.provider.security.ElvavoPasswordDecorator;
import com.elvavo.elvavo.backup.provider.sqlite.SQLiteImporter;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.SettingChatBackupPreferences;

import java.util.concurrent.atomic.AtomicBoolean;

public class RestoreTask extends BaseFileTransferTask {

	/**
	 * Static, so it reflects whichever RestoreTask is running; AtomicBoolean makes a value set on
	 * one thread visible to readers on other threads.
	 */
	private static AtomicBoolean restoring = new AtomicBoolean(false);

	private RestoreOption option;

	public RestoreTask(IFileTransferProgressListener progressListener, RestoreOption option) {
		super(progressListener);

		this.option = option;

		initProvider();
	}

	@Override
	protected void initProvider() {
		// Drive restores use the same folder name as the scheduled backup; local restores use the
		// default folder.
		if (option == RestoreOption.GOOGLE_DRIVE) {
			folderManager = new BackupFolderManager("WispiBackupDrive");
		} else {
			folderManager = new BackupFolderManager();
		}

		ElvavoPasswordDecorator passwordDecorator = new ElvavoPasswordDecorator();

		FileTransferProvider.Builder providerBuilder = new FileTransferProvider.Builder()
				.add(new RLMExporter(folderManager, passwordDecorator))
				.add(new MediaInAppImporter(folderManager))
				.add(new SQLiteImporter())
				.add(new ZipAES256Archiver(folderManager, passwordDecorator))
				.add(progressListener);

		// Only the Drive option gets an importer; without one, execute never calls
		// downloadFromCloud.
		if (option == RestoreOption.GOOGLE_DRIVE) {
			providerBuilder.add(new GoogleDriveImporter(folderManager));
		}

		provider = providerBuilder.build();
	}

	@Override
	protected OperationResult execute(Context context) {
		Log.info("Start restore task");
		OperationResult result;

		restoring.set(true);

		if (RestoreOption.GOOGLE_DRIVE == option) {
			result = provider.downloadFromCloud();

			// A failed download skips the restore and clears the flag before returning.
			if (!OperationResult.isSuccessful(result)) {
				restoring.set(false);
				return result;
			}
		}

		result = provider.restore();

		restoring.set(false);

		return result;
	}

	@Override
	public void cancel() {
		super.cancel();
		// Cleared after super.cancel so isRestoring turns false at once, even if execute is still
		// running.
		restoring.set(false);
	}

	@Override
	protected void onFinished(OperationResult result) {
		super.onFinished(result);

		if (OperationResult.isSuccessful(result)) {
			ApplicationClass.getInstance().reloadAfterRestore();
			SettingChatBackupPreferences.setRestorePending(false);
		}

		// Only the Drive download folder is cleaned; local restores leave their folder in place.
		if (option == RestoreOption.GOOGLE_DRIVE) {
			folderManager.cleanUp();
		}
	}

	public static boolean isRestoring() {
		return restoring.get();
	}
}
