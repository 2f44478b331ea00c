/*
 * Schedules and cancels the repeating alarm that starts BackupService for automatic backups.
 * schedule picks the next 02:00 local time and passes it to scheduleAt. scheduleAt first cancels
 * any existing alarm, does nothing more for the never and on-tap settings, and otherwise records
 * the next run time and sets a repeating RTC alarm at the setting's interval. Every alarm uses the
 * same PendingIntent, built from request code 6 and a fixed action, so cancelSchedule removes what
 * scheduleAt set.
 */
package com.elvavo.elvavo.backup.schedule;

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
	 * The daily run time is two hours after local midnight.
	 */
	public static final long MIDNIGHT_OFFSET_MILLIS = TimeUnit.HOURS.toMillis(2);
	public static final long DAY_MILLIS =  TimeUnit.DAYS.toMillis(1);

	public static void schedule(Context context, SettingChatBackupPreferences.AutoBackupSetting backupSetting) {
		long timeToRun = getFirstRunTimeMillis();
		scheduleAt(context, backupSetting, timeToRun);
	}

	public static void scheduleAt(Context context, SettingChatBackupPreferences.AutoBackupSetting backupSetting, final long millis) {
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Cancel comes before the setting check, so switching to never or on tap clears an alarm
		// that is already set.
		cancelSchedule(context);

		if (backupSetting == SettingChatBackupPreferences.AutoBackupSetting.CHAT_BACKUP_NEVER ||
				backupSetting == SettingChatBackupPreferences.AutoBackupSetting.CHAT_BACKUP_AUTO_ON_TAP) {
			return;
		}

		SettingChatBackupPreferences.setNextBackupTime(millis);

		// An RTC alarm does not wake a sleeping device; it fires when the device next wakes.
		alarmMgr.setRepeating(AlarmManager.RTC, millis, backupSetting.getInterval(), createPendingIntent(context));
	}

	private static long getFirstRunTimeMillis() {
		Calendar calendar = Calendar.getInstance();

		//start of the current day
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		long timeMillis = calendar.getTimeInMillis() + MIDNIGHT_OFFSET_MILLIS;

		long currentMillis = System.currentTimeMillis();

		// For example, at 01:30 the run is today at 02:00, but at 02:00:01 it moves to 02:00
		// tomorrow.
		if (currentMillis > timeMillis) {
			//if today's run time has passed, schedule for the next day
			timeMillis += DAY_MILLIS;
		}

		return timeMillis;
	}

	public static void cancelSchedule(Context context) {
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(createPendingIntent(context));
	}

	private static PendingIntent createPendingIntent(Context context) {
		// With FLAG_UPDATE_CURRENT, the same request code and intent give back the same
		// PendingIntent, which is what lets AlarmManager.cancel match the alarm.
		return PendingIntent.getService(context, 6, createBackupIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static Intent createBackupIntent(Context context) {
		Intent startedIntent = new Intent(context, BackupService.class);
		startedIntent.setAction("com.elvavo.elvavo.backup.schedule");

		return startedIntent;
	}
}
