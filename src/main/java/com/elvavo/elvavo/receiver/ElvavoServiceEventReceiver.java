/*
 * Re-registers the automatic chat backup when the device finishes booting, because alarms do not
 * survive a reboot. Any other broadcast action is only logged.
 */
package com.elvavo.elvavo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvavo.Log;
import com.elvavo.elvavo.backup.utils.ScheduleBackupUtils;
import com.elvavo.elvavo.utils.SettingChatBackupPreferences;

public class ElvavoServiceEventReceiver extends BroadcastReceiver {

    private static final String TAG = ElvavoServiceEventReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.debug(TAG, "Received action: " + intent.getAction());

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            rescheduleAutoBackup(context);
        }
    }

    /**
     * Reads the saved auto-backup type and schedule value from preferences and passes both
     * unchanged to ScheduleBackupUtils.scheduleBackupAt.
     */
    private void rescheduleAutoBackup(final Context context) {
        SettingChatBackupPreferences.AutoBackupSetting autoBackupSetting = SettingChatBackupPreferences.AutoBackupSetting.getBackupAutoType();
        long schedule = SettingChatBackupPreferences.getBackupSchedule();

        ScheduleBackupUtils.scheduleBackupAt(context, autoBackupSetting, schedule);
    }
}
