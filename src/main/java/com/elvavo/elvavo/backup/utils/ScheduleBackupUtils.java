/*
 * Schedules the automatic chat backup as a repeating RTC wake-up alarm that starts BackupService
 * with a schedule action. The first run is the next 02:00 local time, and the interval comes from
 * the chosen setting. Every scheduling call first cancels any existing alarm, matched by an
 * identical PendingIntent, so the never and on-tap settings end up only cancelling.
 */
package com.elvavo.elvavo.backup.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elvavo.elvavo.backup.BackupService;
import com.elvavo.elvavo.utils.SettingChatBackupPreferences;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ScheduleBackupUtils {

    /**
     * Two hours after midnight, which is when the first backup fires.
     */
    private static final long MIDNIGHT_OFFSET_MILLIS = TimeUnit.HOURS.toMillis(2);
    private static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    public static void scheduleBackup(Context context, SettingChatBackupPreferences.AutoBackupSetting autoBackupSetting) {
        long firstBackupTime = getFirstBackupTime();
        scheduleBackupAt(context, autoBackupSetting, firstBackupTime);
    }

    public static void scheduleBackupAt(Context context, SettingChatBackupPreferences.AutoBackupSetting autoBackupSetting, long firstBackupTime) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels before the setting check, so switching to never or on-tap still removes the old
        // alarm.
        cancelBackup(context);
        if (autoBackupSetting == SettingChatBackupPreferences.AutoBackupSetting.CHAT_BACKUP_NEVER ||
                autoBackupSetting == SettingChatBackupPreferences.AutoBackupSetting.CHAT_BACKUP_AUTO_ON_TAP) {
            return;
        }
        // save first backup time in shared preference
        SettingChatBackupPreferences.setBackupSchedule(firstBackupTime);
        // set recurring backups.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstBackupTime,
                autoBackupSetting.getInterval(), createBackupPendingIntent(context));
    }

    private static long getFirstBackupTime() {
        // find out the time when next backup will happen.
        Calendar calendar = Calendar.getInstance();
        // Resets to today's 00:00:00 through the six-argument set, which sets the hour of day; the
        // millisecond field is not touched.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long offSetTime = calendar.getTimeInMillis() + MIDNIGHT_OFFSET_MILLIS;
        // For example, at 14:30 today's 02:00 has passed, so tomorrow's 02:00 is returned; at
        // 01:15 today's 02:00 is returned.
        if (System.currentTimeMillis() > offSetTime) {
            offSetTime = offSetTime + ONE_DAY_MILLIS;
        }
        return offSetTime;
    }

    public static void cancelBackup(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .cancel(createBackupPendingIntent(context));

    }

    private static PendingIntent createBackupPendingIntent(Context context) {
        // Request code 6 plus the same component and action make cancel match the alarm that was
        // set; FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent.
        return PendingIntent.getService(context, 6, createBackupIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Intent createBackupIntent(Context context) {
        Intent backupServiceIntent = new Intent(context, BackupService.class);
        backupServiceIntent.setAction("com.elvavo.elvavo.backup.schedule");
        return backupServiceIntent;
    }
}
