/*
 * Runs the scheduled automatic backup: a local backup through the provider, then a cloud upload.
 * Each phase is retried in a wait loop until it succeeds, fails without recovery, or is canceled.
 * Waits block on resumeQueue for up to ten minutes. cancel offers CANCELED and a reconnect of the
 * connect service offers EXECUTED; either value wakes the wait, which then stops or tries again.
 * The task registers as a binder listener just before the upload phase, and onFinished removes it
 * and cleans the drive folder. An upload failure that is not a cancel turns off automatic backup
 * and its alarm.
 */
package com.elvavo.elvavo.backup.task;

import android.content.Context;

import com.elvavo.Log;
import com.elvavo.connect.IElvavoConnect;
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
import com.elvavo.elvavo.backup.schedule.ScheduleBackupUtils;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.social.GoogleAccountManager;
import com.elvavo.elvavo.utils.SettingChatBackupPreferences;
import com.elvavo.utils.ElvavoNetworkUtil;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class BackupScheduleTask extends BaseFileTransferTask implements ApplicationClass.IElvavoConnectBinderListener {

	/**
	 * A SynchronousQueue holds nothing, so offer succeeds only while a loop is blocked in poll; a
	 * signal sent when no loop is waiting is dropped.
	 */
	private final SynchronousQueue<OperationResult> resumeQueue = new SynchronousQueue<>();

	private final ApplicationClass application;

	public BackupScheduleTask(IFileTransferProgressListener progressListener) {
		super(progressListener);

		application = ApplicationClass.getInstance();

		initProvider();
	}

	@Override
	protected void initProvider() {
		// RestoreTask uses this same folder name for Google Drive restores.
		folderManager = new BackupFolderManager("WispiBackupDrive");
		ElvavoPasswordDecorator passwordDecorator = new ElvavoPasswordDecorator();

		FileTransferProvider.Builder providerBuilder = new FileTransferProvider.Builder()
				.add(new SQLiteExporter())
				.add(new RLMImporter(folderManager, passwordDecorator))
				.add(progressListener)
				.add(new ZipAES256Archiver(folderManager, passwordDecorator))
				.add(new GoogleDriveExporter(folderManager));

		// The media step is added only when media backup is enabled, after the Drive exporter.
		if (SettingChatBackupPreferences.isMediaBackupEnabled()) providerBuilder.add(new MediaBackupImporter(folderManager));

		provider = providerBuilder.build();
	}

	@Override
	protected OperationResult execute(Context context) throws Exception {

		Log.info("Start schedule task");

		OperationResult result = runWithRetry(provider);

		if (OperationResult.isSuccessful(result)) {
			// Registered here rather than in the constructor, so reconnects can resume only after
			// the local backup has succeeded; onFinished unregisters it.
			application.addConnectBinderListener(this);

			result = runDriveUpload();

			if (OperationResult.isSuccessful(result)) {
				SettingChatBackupPreferences.setLastBackupTime(System.currentTimeMillis());
			} else {
				// Reached by a canceled result, a failed upload that was not recoverable, or the
				// FAILED_UNKNOWN that runDriveUpload returns for never or on tap. Every case
				// except cancel clears the alarm and saves never, so the schedule stops.
				if (!OperationResult.isCanceled(result)) {
					ScheduleBackupUtils.cancelSchedule(context);

					SettingChatBackupPreferences.AutoBackupSetting.CHAT_BACKUP_NEVER.save();

					// An auth failure also signs out the Google account, so the next backup needs
					// a fresh sign-in.
					if (OperationResult.isAuthFailure(result)) {
						GoogleAccountManager.getInstance().signOut();
					}
				}
			}
		}

		return result;
	}

	private OperationResult runWithRetry(FileTransferProvider provider) {
		OperationResult result;

		// The loop exits when backup returns a result that is not a recoverable failure, or when
		// the polled value counts as canceled. Any other wake-up, or the ten-minute timeout, runs
		// the backup again.
		while (true) {
			try {
				result = provider.backup();

				Log.info("Schedule backup started");

				if (OperationResult.isRecoverableFailure(result)) {
					Log.info("Schedule backup failed, wait fot resume");
					notifyUpdate(UpdateType.SCHEDULE_FAILING);
					result = resumeQueue.poll(10, TimeUnit.MINUTES);

					if (OperationResult.isCanceled(result)) {
						break;
					}
				} else {
					break;
				}
			} catch (InterruptedException e) {
			}
		}

		return result;
	}

	private OperationResult runDriveUpload() {
		OperationResult result = OperationResult.FAILED_UNKNOWN;

		SettingChatBackupPreferences.AutoBackupSetting autoBackupSetting = SettingChatBackupPreferences.AutoBackupSetting.getBackupAutoType();

		// With never or on tap, no upload is tried and FAILED_UNKNOWN is returned as it stands.
		if (autoBackupSetting == SettingChatBackupPreferences.AutoBackupSetting.CHAT_BACKUP_NEVER
				|| autoBackupSetting == SettingChatBackupPreferences.AutoBackupSetting.CHAT_BACKUP_AUTO_ON_TAP) {
			return result;
		}

		while (true) {
			try {
				// Checked on each pass so that canceling the provider ends the loop even when no
				// poll was waiting to receive the queue signal.
				if (provider.isCanceled()) {
					result = OperationResult.CANCELED;
					break;
				}

				// Starts as failed, so a network that is not allowed takes the same wait-and-retry
				// path as a recoverable upload failure.
				boolean failed = true;
				if (isNetworkAllowed()) {
					Log.info("Schedule upload started");
					result = provider.uploadToCloud();
					failed = OperationResult.isRecoverableFailure(result);
				}

				if (failed) {
					Log.info("Schedule backup upload, wait fot resume");
					notifyUpdate(UpdateType.SCHEDULE_FAILING);
					result = resumeQueue.poll(10, TimeUnit.MINUTES);

					if (OperationResult.isCanceled(result)) {
						break;
					}
				} else {
					break;
				}
			} catch (InterruptedException e) {
			}
		}

		return result;
	}

	/**
	 * True unless the preference is Wi-Fi only and Wi-Fi is not connected.
	 */
	private boolean isNetworkAllowed() {
		SettingChatBackupPreferences.BackupOverNetwork netType = SettingChatBackupPreferences.BackupOverNetwork.getBackupNetworkType();
		return netType != SettingChatBackupPreferences.BackupOverNetwork.CHAT_BACKUP_NETWORK_WIFI || ElvavoNetworkUtil.isWifiConnected();
	}

	@Override
	protected void onFinished(OperationResult result) {
		super.onFinished(result);
		// Unregisters so later service reconnects no longer offer into this finished task's queue.
		application.removeConnectBinderListener(this);

		// Clean up drive folders
		folderManager.cleanUp();
	}

	@Override
	public void cancel() {
		Log.info("Try to cancel schedule backup");

		// The offer is made only while running; if no wait is in progress, SynchronousQueue drops
		// it.
		if (isRunning()) {
			resumeQueue.offer(OperationResult.CANCELED);
		}

		super.cancel();
	}

	// IElvavoConnectBinderListener
	@Override
	public void onServiceDisconnected() { }

	// IElvavoConnectBinderListener
	@Override
	public void onServiceConnected(IElvavoConnect mConnect) {
		Log.info("onServiceConnected, try to resume upload");

		// EXECUTED wakes a pending wait so the current phase is tried again at once instead of
		// after the timeout.
		if (isRunning()) {
			resumeQueue.offer(OperationResult.EXECUTED);
		}
	}

	// IElvavoConnectBinderListener
	@Override
	public void onServiceBindingFailed() { }
}
