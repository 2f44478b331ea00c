/*
 * Tests that a weekly auto-backup alarm is restored after a reboot. The weekly setting is saved
 * and scheduled, and its trigger time is recorded. ShadowAlarmManager.reset then clears every
 * alarm, and BOOT_COMPLETED is sent to the app's own package. After the main looper has run the
 * receiver, the new alarm must have the same trigger time and a one-week interval. Its
 * PendingIntent must also target BackupService with the schedule action.
 */
package com.elvavo.elvavo.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;

import com.elvavo.elvavo.backup.BackupService;
import com.elvavo.elvavo.backup.utils.ScheduleBackupUtils;
import com.elvavo.elvavo.utils.SettingChatBackupPreferences.AutoBackupSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ElvavoServiceEventReceiverTest {

    // A weekly auto-backup chosen in the backup settings is scheduled again after a reboot.
    @Test
    public void weeklyAutoBackupRescheduledAfterReboot() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // As the backup settings' auto-backup dialog does for "weekly".
        AutoBackupSetting.CHAT_BACKUP_WEEKLY.saveToPreferences();
        ScheduleBackupUtils.scheduleBackup(app, AutoBackupSetting.CHAT_BACKUP_WEEKLY);
        // The trigger time of the alarm scheduled first, compared after the reboot.
        long first = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;

        // The reboot drops every alarm; the system then sends BOOT_COMPLETED.
        ShadowAlarmManager.reset();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        // setPackage keeps the broadcast to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // The broadcast is delivered through the main looper, so idling it runs the receiver
        // before the alarm is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull("backup alarm set again", alarm);
        // The restored alarm must keep the first trigger time, not one counted from the moment of
        // the reboot.
        assertEquals(first, alarm.triggerAtTime);
        assertEquals(DateUtils.WEEK_IN_MILLIS, alarm.interval);
        // Recovers the intent wrapped in the PendingIntent, so its target component and action can
        // be checked.
        Intent backup = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BackupService.class.getName(), backup.getComponent().getClassName());
        assertEquals("com.elvavo.elvavo.backup.schedule", backup.getAction());
    }
}
