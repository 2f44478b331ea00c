/*
 * Base for backup jobs that run on a caller-supplied ExecutorService and report to a progress
 * listener. start runs the subclass's runTask on the executor. onTransferFinished then clears the
 * staging folder and passes the result on. Subclasses build the provider in setupProvider and may
 * extend cleanup. cancel stops both the provider and the submitted future.
 */
package com.elvavo.elvavo.backup.task;

import android.content.Context;

import com.elvavo.Log;
import com.elvavo.elvavo.backup.IFileTransferProgressListener;
import com.elvavo.elvavo.backup.OperationResult;
import com.elvavo.elvavo.backup.provider.FileTransferProvider;
import com.elvavo.elvavo.backup.provider.storage.BackupFolderManager;
import com.elvavo.elvavo.backup.utils.UpdateType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public abstract class BaseFileTransferTask {
    protected IFileTransferProgressListener progressListener;
    protected FileTransferProvider provider;
    protected BackupFolderManager folderManager;

    private Future future;

    protected BaseFileTransferTask(IFileTransferProgressListener progressListener, BackupFolderManager manager) {
        this.progressListener = progressListener;
        this.folderManager = manager;
    }

    protected abstract void setupProvider();

    public void start(ExecutorService service, final Context context) {
        future = service.submit(() -> {
            // Stays FAILED_UNKNOWN if runTask throws, so the listener still gets a result, though
            // the staging folder is then not cleared; if cleanup throws, the listener receives the
            // task's own result.
            OperationResult result = OperationResult.FAILED_UNKNOWN;
            try {
                result = runTask(context);
                Log.info("result: " + result);
                onTransferFinished(result);
            } catch (Exception e) {
                Log.error(e.getMessage());
                notifyResult(result);
            }
        });
    }

    protected abstract OperationResult runTask(Context context) throws Exception;

    protected void onTransferFinished(OperationResult result) {
        Log.info("Transfer finished");
        folderManager.clearBackupFolder();
        notifyResult(result);
    }

    public void cancel() {
        Log.info("Task canceled");
        if (provider != null) provider.cancel();
        // Passing true interrupts the worker thread if it is still running.
        if (future != null) future.cancel(true);
    }

    protected void notifyUpdate(UpdateType type) {
        if (progressListener != null) progressListener.onStateChanged(type);
    }

    private void notifyResult(OperationResult result) {
        if (progressListener != null) progressListener.onTransferFinished(result);
    }

    public boolean isRunning() {
        // False before start and once the submitted job has completed or been cancelled.
        return future != null && !future.isDone();
    }

    public void detachListener() {
        // Later state and result notifications are dropped while the task keeps running.
        progressListener = null;
    }
}
