/*
 * Android service that runs the restore as a chain of stages: rooms, then messages, then call
 * logs. Each stage puts its own future in restoreTask. A stage ends the run through notifyFailure
 * or notifyDone, which record a status setting, broadcast the result and stop the service.
 * Destroying the service cancels the stage held at that moment.
 */
package com.elvavo.centralized;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Keep;

import com.elvavo.Log;
import com.elvavo.database.ElvavoDatabase;

import java.util.concurrent.Future;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$MultiDevice;

@Keep
public class RestoreService extends Service {

    /**
     * Replaced by each listener as the chain moves on, so it refers to the latest stage started.
     */
    Future<Void> restoreTask;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.debug("onCreate. Start Restore Service...");

        // If the setting is off, the run fails at once: it records status 1 and broadcasts
        // failure.
        if (ElvavoDatabase$System.csPreferencesEnabled.getBoolean()) {
            restoreTask = new RoomRestoreListener(this).start();
        } else {
            Log.error("Restore process abort! Don't have enabled Settings!");
            notifyFailure();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug("onDestroy. Start Restore Service...");
        if (restoreTask != null) {
            restoreTask.cancel(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RestoreBinder(this);
    }

    final void notifyFailure() {
        finishRestore("BROADCAST_RESTORE_FAILURE", 1);
    }

    final void notifyDone() {
        finishRestore("BROADCAST_RESTORE_DONE", 2);
    }

    private void finishRestore(String action, int status) {
        // The status is 1 for failure and 2 for success, as passed by the two notify methods.
        ElvavoDatabase$MultiDevice.restoreSetting.setInt(status);
        sendBroadcast(new Intent(action));
        stopSelf();
    }
}
