/*
 * Uploads an existing backup archive to Google Drive through BackupTask's send step, without
 * building a new archive. The force flag is passed as isSchedule, which skips the Wi-Fi-only
 * check.
 */
package com.elvavo.elvavo.backup.task.backup;

import android.content.Context;

import com.elvavo.Log;
import com.elvavo.elvavo.backup.IFileTransferProgressListener;
import com.elvavo.elvavo.backup.OperationResult;

public class BackupDriveTask extends BackupTask {
    private final boolean force;

    public BackupDriveTask(IFileTransferProgressListener progressListener, boolean force) {
        super(progressListener);
        this.force = force;
    }

    @Override
    protected OperationResult runTask(Context context) throws Exception {
        Log.info("Start drive send task");
        sendToDrive(force);
        // Reported as executed whatever the send did; send outcomes reach the listener only as
        // state updates.
        return OperationResult.EXECUTED;
    }
}
