/*
 * Restores a backup from a file the user picked by URI. The provider built here first imports that
 * file through a LocalImporter, and the restore runs only if that import reports it executed. The
 * staged zip file is deleted once the transfer finishes, whatever the result.
 */
package com.elvavo.elvavo.backup.task.restore;

import android.net.Uri;

import com.elvavo.elvavo.backup.IFileTransferProgressListener;
import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;
import com.elvavo.elvavo.backup.provider.storage.LocalImporter;

public class RestoreExternalFileTask extends RestoreTask {
	private Uri fileUri;

	public RestoreExternalFileTask(IFileTransferProgressListener listener, BackupFolderManager folderManager, Uri fileUri) {
		super(listener, folderManager);
		this.fileUri = fileUri;
		// The RestoreTask constructor already ran this override while fileUri was still null, so
		// this second call replaces that provider with one that has the URI.
		setupProvider();
	}

	@Override
	protected void setupProvider() {
		provider = createBuilder(folderManager)
				.setFileImporter(new LocalImporter(folderManager, fileUri))
				.build();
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
