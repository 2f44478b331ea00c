/*
 * Restores a backup fetched from Google Drive. A GoogleDriveImporter first pulls the archive into
 * the backup folder, and the restore runs only if that import reports it executed. The zip file is
 * deleted after every transfer.
 */
package com.elvavo.elvavo.backup.task.restore;

import com.elvavo.elvavo.backup.IFileTransferProgressListener;
import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.provider.googledrive.GoogleDriveImporter;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;

public class RestoreGoogleDriveTask extends RestoreTask {
	public RestoreGoogleDriveTask(IFileTransferProgressListener listener, BackupFolderManager folderManager) {
		super(listener, folderManager);
		// Rebuilds the provider, which the RestoreTask constructor has already built once through
		// this same override.
		setupProvider();
	}

	@Override
	protected void setupProvider() {
		provider = createBuilder(folderManager)
				.setFileImporter(new GoogleDriveImporter(folderManager)).build();
	}

	@Override
	protected OperationResult restore() throws Exception {
		OperationResult prepareImport = provider.runFileImport();

		if (OperationResult.isExecuted(prepareImport)) {
			return provider.runRestore();
		}

		return prepareImport;
	}

	@Override
	protected void onTransferFinished(OperationResult result) {
		super.onTransferFinished(result);
		folderManager.deleteZipFile();
	}
}
