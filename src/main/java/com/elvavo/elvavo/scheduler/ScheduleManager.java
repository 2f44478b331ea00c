/*
 * Schedules or cancels a job task with JobScheduler on Android 5.0 and later, and with
 * AlarmManager below that. Both paths key the work by the task's job id and cancel the earlier
 * entry for that id first, then register the next run unless only cancelling.
 */
package com.elvavo.elvavo.scheduler;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elvavo.Log;
import com.elvavo.elvavo.scheduler.jobs.AbstractJobTask;

public final class ScheduleManager {

    private final Context context;

    private ScheduleManager(Context context) {
        this.context = context;
    }

    /**
     * Returns a new wrapper on each call; it holds only the context, so instances share no state.
     */
    public static ScheduleManager getInstance(Context context) {
        return new ScheduleManager(context);
    }

    public void schedule(AbstractJobTask job, boolean cancelOldOnly) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//Job Scheduler
            scheduleJob(context, job, cancelOldOnly);
        } else {//AlarmManager
            scheduleAlarm(context, job, cancelOldOnly);
        }
    }

    private void scheduleAlarm(Context context, AbstractJobTask job, boolean cancelOldOnly) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code is the job id, and extras are ignored when PendingIntents are matched,
        // so the same id yields the same PendingIntent and cancel removes the alarm set earlier
        // for that task.
        PendingIntent pendingIntent = PendingIntent.getService(this.context,
                job.getJobId(),
                new Intent(context, JobIntentTaskService.class).putExtra("job_service_id", job.getJobId()),
                0);

        alarmManager.cancel(pendingIntent);

        if (cancelOldOnly) return;

        // RTC_WAKEUP takes the wall-clock time from getNextRunTime and wakes the device when it is
        // reached.
        alarmManager.set(AlarmManager.RTC_WAKEUP, job.getNextRunTime(), pendingIntent);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void scheduleJob(Context context, AbstractJobTask job, boolean cancelOldOnly) {
        Log.debug("updateJobScheduler " + job.getJobId() + " cancelOldOnly " + cancelOldOnly);
        final JobScheduler jobScheduler = (JobScheduler) context
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);

        jobScheduler.cancel(job.getJobId());

        if (cancelOldOnly) return;

        jobScheduler.schedule(job.buildJobInfo(context));
    }
}
