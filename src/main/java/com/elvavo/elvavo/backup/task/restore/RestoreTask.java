/*
 * Base restore task. It builds a FileTransferProvider wired with an RLMExporter, media and SQLite
 * importers and a ZipAES256Archiver, and runs the restore while a process-wide flag marks that a
 * restore is in progress. Subclasses override setupProvider and restore to add an import step in
 * front. After an executed result it cancels the pending contact restore and turns off the
 * contact-sync preference.
 */
package com.elvavo.elvavo.backup.task.restore;

import android.content.Context;

import com.elvavo.elvavo.backup.IFileTransferProgressListener;
import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.provider.FileTransferProvider;
import com.elvavo.elvavo.backup.provider.archiver.ZipAES256Archiver;
import com.elvavo.elvavo.backup.provider.media.MediaInAppImporter;
import com.elvavo.elvavo.backup.provider.realm.RLMExporter;
import com.elvavo.elvavo.backup.provider.security.ElvavoPasswordDecorator;
import com.elvavo.elvavo.backup.provider.sqlite.SQLiteImporter;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;
import com.elvavo.elvavo.backup.task.BaseFileTransferTask;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.SettingChatBackupPreferences;

import java.util.concurrent.atomic.AtomicBoolean;

public class RestoreTask extends BaseFileTransferTask {

	/**
	 * Static, so it is shared by every instance and subclass and isRestoring can read it without a
	 * task reference. It is true only during runTask, and cancel also clears it.
	 */
	static AtomicBoolean restoring = new AtomicBoolean(false);

	public RestoreTask(IFileTransferProgressListener listener, BackupFolderManager folderManager) {
		super(listener, folderManager);
		setupProvider();
	}

	@Override
	protected void setupProvider() {
		provider = createBuilder(folderManager).build();
	}

	@Override
	protected OperationResult runTask(Context context) throws Exception {
		// Set before restore so isRestoring stays true for the whole run; the finally block clears
		// it even when restore throws.
		restoring.set(true);
		try {
			return restore();
		} finally {
			restoring.set(false);
		}
	}

	/**
	 * Runs while the restoring flag is set; runTask clears it on every path.
	 */
	protected OperationResult restore() throws Exception {
		return provider.runRestore();
	}

	/**
	 * Package-private so subclasses start from the same exporter, importers and archive and then
	 * add their own importer. The one decorator instance is passed to both the exporter and the
	 * archiver.
	 */
	FileTransferProvider.Builder createBuilder(BackupFolderManager folderManager) {
		ElvavoPasswordDecorator decorator = new ElvavoPasswordDecorator();
		return new FileTransferProvider.Builder()
				.setExporter(new RLMExporter(folderManager, decorator))
				.addImporter(new MediaInAppImporter(folderManager))
				.addImporter(new SQLiteImporter())
				.setArchive(new ZipAES256Archiver(folderManager, decorator))
				.setProgressListener(progressListener);
	}

	@Override
	public void cancel() {
		super.cancel();
		// Clears the flag right away on cancel, without waiting for runTask's finally block.
		restoring.set(false);
	}

	@Override
	protected void onTransferFinished(OperationResult result) {
		super.onTransferFinished(result);
		// Contact-sync cleanup happens only on an executed result; failed or skipped restores
		// leave both settings untouched.
		if (OperationResult.isExecuted(result)) {
			ApplicationClass.getInstance().cancelRestoreContact();
			SettingChatBackupPreferences.setRestoreContactSync(false);
		}
	}

	public static boolean isRestoring() {
		return restoring.get();
	}
}
