/*
 * Runs backup and restore jobs as an Android foreground service, started through the static start
 * methods or bound by clients through BackupServiceBinder. handleIntent maps each start action to
 * one transfer task, which runs on a single-thread executor and reports back to this service,
 * which then passes its state and final result to every registered listener. Only one task runs at
 * a time: every start path returns early while currentTask is still running. The pendingStop
 * runnable, set by onUnbind or a scheduled backup and cleared on bind, decides whether a finished
 * transfer stops the whole service or only its foreground notification; it is posted 200 ms later
 * on the main thread.
 */
package com.elvavo.elvavo.backup;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.elvavo.elvavo.backup.model.BackupHolder;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;
import com.elvavo.elvavo.backup.task.BaseFileTransferTask;
import com.elvavo.elvavo.backup.task.ServiceBackupTask;
import com.elvavo.elvavo.backup.task.backup.BackupDriveTask;
import com.elvavo.elvavo.backup.task.backup.BackupScheduleTask;
import com.elvavo.elvavo.backup.task.backup.BackupTask;
import com.elvavo.elvavo.backup.task.restore.RestoreExternalFileTask;
import com.elvavo.elvavo.backup.task.restore.RestoreGoogleDriveTask;
import com.elvavo.elvavo.backup.task.restore.RestoreTask;
import com.elvavo.elvavo.backup.utils.RestoreHolder;
import com.elvavo.elvavo.backup.utils.UpdateType;
import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.elvavo.notification.utils.NotificationUtils;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import android.os.Binder;

public class BackupService extends Service implements IFileTransferProgressListener {

    private static final String TAG = "BackupService";
    /**
     * Single thread, so work from different tasks never overlaps; it is shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final IBinder binder = new BackupServiceBinder(this);
    /**
     * A set, so adding the same listener twice still notifies it only once.
     */
    private final Set<IFileTransferProgressListener> listeners = new HashSet<>();
    /**
     * Package-visible because StopForegroundTask reads it to detach the task's listener.
     */
    BaseFileTransferTask currentTask;
    /**
     * Last state reported by the running task; null when no transfer has reported yet or the last
     * one finished.
     */
    private UpdateType state;
    /**
     * Runnable that scheduleStop posts after a transfer ends or a client unbinds; null means
     * nothing will be posted.
     */
    private Runnable pendingStop;

    /**
     * Starts the service in the foreground with the given action; handleIntent ignores any action
     * it does not know.
     */
    public static void startAction(Context context, String action) {
        Intent intent = new Intent(context, BackupService.class);
        intent.setAction(action);
        ContextCompat.startForegroundService(context, intent);
    }

    public static void startForcedBackup(Context context, boolean clearOldBackups) {
        Intent intent = new Intent(context, BackupService.class);
        // handleIntent reads this extra back under the same key and passes it to BackupDriveTask
        // as clearOldBackups.
        intent.putExtra("com.elvavo.elvavo.backup.force", clearOldBackups);
        intent.setAction("com.elvavo.elvavo.backup.google.drive");
        ContextCompat.startForegroundService(context, intent);
    }

    public static void startRestore(Context context, RestoreHolder restoreHolder) {
        Intent intent = new Intent(context, BackupService.class);
        // The holder travels in the intent as a parcelable and is read back with
        // getParcelableExtra.
        intent.putExtra("com.elvavo.elvavo.restore.extra", restoreHolder);
        intent.setAction("com.elvavo.elvavo.backup.restore");
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A client is bound again, so any pending stop is dropped and the service stays alive.
        cancelScheduledStop();
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which Android passes when it restarts a sticky service, starts nothing.
        return intent != null ? handleIntent(intent) : START_NOT_STICKY;
    }

    private int handleIntent(Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case "com.elvavo.elvavo.backup":
                startBackup();
                // START_REDELIVER_INTENT makes the system resend this intent if it kills the
                // service, so the transfer starts again.
                return START_REDELIVER_INTENT;
            case "com.elvavo.elvavo.backup.schedule":
                startScheduledBackup();
                return START_REDELIVER_INTENT;
            case "com.elvavo.elvavo.backup.google.drive":
                boolean clearOldBackup = intent.getBooleanExtra("com.elvavo.elvavo.backup.force", false);
                runDriveBackup(clearOldBackup);
                return START_REDELIVER_INTENT;
            case "com.elvavo.elvavo.backup.restore":
                RestoreHolder restoreHolder = intent.getParcelableExtra("com.elvavo.elvavo.restore.extra");
                // The extra must be present, because createRestoreTask calls getOption on the
                // holder without a null check.
                runRestore(restoreHolder);
                return START_REDELIVER_INTENT;
            default:
                // Unknown actions start nothing and ask the system not to restart the service.
                return START_NOT_STICKY;
        }
    }

    @Override
    public void onRebind(Intent intent) {
        cancelScheduledStop();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // With no client bound, a finished transfer should stop the whole service, so the pending
        // stop becomes StopServiceTask.
        pendingStop = new StopServiceTask(this);
        if (!isTaskRunning()) {
            // If a task is still running, the stop waits until onTransferFinished schedules it.
            scheduleStop();
        }
        // Returning true makes Android call onRebind when a client binds again, and onRebind
        // cancels this stop.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // The task is cancelled first, because shutdown only stops the executor from taking new
        // work and lets work already submitted finish.
        cancelTask();
        executor.shutdown();
    }

    private void startScheduledBackup() {
        if (isTaskRunning()) {
            Log.e(TAG, "Backup is already in progress");
            return;
        }

        // Once a scheduled backup finishes, only the notification is dropped and the task listener
        // detached, and the service keeps running; a later unbind replaces this runnable with
        // StopServiceTask.
        pendingStop = new StopForegroundTask(this);

        // The notification goes up before the task starts, so the service enters the foreground
        // promptly, as a service launched with startForegroundService must.
        startForegroundNotification(createNotificationHolder(0));
        currentTask = new BackupScheduleTask(this);
        currentTask.start(executor, getApplicationContext());
    }

    public void cancelTask() {
        if (currentTask != null) {
            currentTask.cancel();
        }
    }

    /**
     * A non-null currentTask blocks new transfers only while its isRunning reports true.
     */
    private boolean isTaskRunning() {
        return currentTask != null && currentTask.isRunning();
    }

    private void startBackup() {
        if (isTaskRunning()) {
            Log.e(TAG, "Backup is already in progress");
            return;
        }
        startForegroundNotification(createNotificationHolder(0));
        currentTask = new BackupTask(this);
        currentTask.start(executor, getApplicationContext());
    }

    private void runRestore(RestoreHolder restoreHolder) {
        if (isTaskRunning()) {
            Log.e(TAG, "Restore is already in progress");
            return;
        }

        startForegroundNotification(createNotificationHolder(1));
        currentTask = createRestoreTask(restoreHolder);
        currentTask.start(executor, getApplicationContext());
    }

    /**
     * LOCAL and GOOGLE_DRIVE get the holder's folder manager, and EXTERNAL_FILE also gets its URI;
     * a null option throws NullPointerException at the switch.
     */
    private BaseFileTransferTask createRestoreTask(RestoreHolder restoreHolder) {
        RestoreOption option = restoreHolder.getOption();
        BackupFolderManager folderManager = restoreHolder.getFolderManager();
        BaseFileTransferTask task;

        switch (option) {
            case LOCAL:
                task = new RestoreTask(this, folderManager);
                break;
            case GOOGLE_DRIVE:
                task = new RestoreGoogleDriveTask(this, folderManager);
                break;
            case EXTERNAL_FILE:
                task = new RestoreExternalFileTask(this, folderManager, restoreHolder.getUri());
                break;
            default:
                // None of the three current options reaches this case; a constant added to
                // RestoreOption without a case here would.
                throw new IllegalArgumentException("Incorrect option");
        }
        return task;
    }

    private void runDriveBackup(boolean clearOldBackups) {
        if (isTaskRunning()) {
            Log.e(TAG, "Restore is already in progress");
            return;
        }
        startForegroundNotification(createNotificationHolder(0));
        currentTask = new BackupDriveTask(this, clearOldBackups);
        currentTask.start(executor, getApplicationContext());
    }

    /**
     * Replays the state of a running transfer, so a listener added mid-transfer catches up at once.
     * addListenerSilently skips this replay.
     */
    public void addListener(IFileTransferProgressListener listener) {
        listeners.add(listener);
        if (state != null) {
            onStateChanged(state);
        }
    }

    /**
     * Adds the listener without replaying the current state, so it hears only the next update.
     */
    public void addListenerSilently(IFileTransferProgressListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IFileTransferProgressListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onStateChanged(UpdateType state) {
        if (this.state != state) {
            this.state = state;
        }
        Log.d(TAG, "State updated: " + state.name());
        // Every update is forwarded to all listeners, even when it repeats the previous state.
        for (IFileTransferProgressListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public void onTransferFinished(OperationResult operationResult) {
        Log.d(TAG, "transferFinished: " + operationResult.name());
        // Finished: a listener added later (a reopened screen) gets no stale in-progress state.
        state = null;
        // Does nothing when pendingStop is null, for example when a transfer was started while a
        // client was bound, because onBind cleared it.
        scheduleStop();
        for (IFileTransferProgressListener listener : listeners) {
            listener.onTransferFinished(operationResult);
        }
        // Passing true also removes the notification posted by startForegroundNotification.
        stopForeground(true);
    }

    private void scheduleStop() {
        if (pendingStop != null) {
            ElvavoServiceExecutor.postToMainThreadDelayed(pendingStop, 200L);
        }
    }

    /**
     * Nulling pendingStop keeps later scheduleStop calls inert until onUnbind or a scheduled
     * backup sets a new runnable.
     */
    private void cancelScheduledStop() {
        if (pendingStop != null) {
            ElvavoServiceExecutor.getMainHandler().removeCallbacks(pendingStop);
            pendingStop = null;
        }
    }

    /**
     * When NotificationManager builds no notification, the service leaves the foreground state
     * instead; otherwise it goes foreground under id 66.
     */
    private void startForegroundNotification(BackupHolder holder) {
        ServiceBackupTask backupHolder = new ServiceBackupTask(holder);
        Pair notification =
                NotificationManager.getInstance().buildNotification(backupHolder);

        if (notification == null) {
            Log.d(TAG, "Stopping the service because notification will not be attached!");
            stopForeground(true);
        } else {
            // The same 66 is the request code of the launch pending intent built in
            // createNotificationHolder.
            startForeground(66, (Notification) notification.second);
        }
    }

    // flag: 0 for a backup notification, 1 for a restore notification
    private BackupHolder createNotificationHolder(int flag) {
        Context context = getApplicationContext();
        // Any flag other than 0 gets the restore title, and the flag itself is also passed on to
        // the launch pending intent.
        String title = getString(flag == 0 ? R.string.back_up :
                R.string.restore);
        int color = ContextCompat.getColor(context, R.color.primary);
        PendingIntent pendingIntent = NotificationUtils.createLaunchPendingIntent(context, 66, flag);

        return new BackupHolder(null, title, R.drawable.signup_backup, color, pendingIntent, 0, 0, true);
    }

    /**
     * onBind hands this binder to clients; getService returns the service object itself, so a
     * client in the same process can call addListener or cancelTask directly.
     */
    public static class BackupServiceBinder extends Binder {
        final BackupService service;

        public BackupServiceBinder(BackupService service) {
            this.service = service;
        }

        public BackupService getService() {
            return this.service;
        }
    }

    /**
     * Pending stop for scheduled backups: drops the notification and detaches the finished task's
     * listener, but leaves the service running.
     */
    static class StopForegroundTask implements Runnable {
        final BackupService service;

        StopForegroundTask(BackupService service) {
            this.service = service;
        }

        @Override
        public void run() {
            this.service.stopForeground(true);
            this.service.currentTask.detachListener();
        }
    }

    /**
     * Pending stop after an unbind: stops the whole service, which then runs onDestroy.
     */
    static class StopServiceTask implements Runnable {
        final BackupService service;

        StopServiceTask(BackupService service) {
            this.service = service;
        }

        @Override
        public void run() {
            this.service.stopSelf();
        }
    }
}
