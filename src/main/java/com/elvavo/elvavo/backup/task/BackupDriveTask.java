/*
 * Uploads the existing backup archive to the cloud without running a new backup, using the
 * inherited uploadArchive; forceUpload skips the Wi-Fi-only preference check. It returns EXECUTED
 * whatever the upload outcome.
 */
package com.elvavo.elvavo.backup.task;

import android.content.Context;

import com.elvavo.Log;
import com.elvavo.elvavo.backup.IFileTransferProgressListener;
import com.elvavo.elvavo.backup.OperationResult;

public class BackupDriveTask extends BackupTask {

	private final boolean forceUpload;

	public BackupDriveTask(IFileTransferProgressListener progressListener, boolean forceUpload) {
		super(progressListener);
		this.forceUpload = forceUpload;
	}

	@Override
	protected OperationResult execute(Context context) {

		Log.info("Start drive upload task");

		uploadArchive(forceUpload);

		return OperationResult.EXECUTED;
	}
}
