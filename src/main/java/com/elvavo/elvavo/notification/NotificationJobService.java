/*
 * Keeps one repeating notification refresh alive through JobScheduler under the fixed job id 74.
 * updateJob either cancels that job or schedules it with a minimum delay of
 * NotificationUtils.UPDATE_INTERVAL. Each run refreshes all notification types when the empty
 * state is recorded, then schedules the next run.
 */
package com.elvavo.elvavo.notification;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.elvavo.Log;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.notification.utils.NotificationUtils;

public class NotificationJobService extends JobService {
    public static void updateJob(Context context, boolean cancelOldOnly) {
        Log.debug("NotificationJobService", "updateJob: cancelOldOnly -> " + cancelOldOnly);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);

        if (cancelOldOnly) {
            jobScheduler.cancel(74);
        } else {
            scheduleJob(context, jobScheduler);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.debug("NotificationJobService", "onStartJob");
        if (NotificationUtils.isEmptyState()) {
            // Unlike NotificationAlarmService, this refresh runs only while the empty state is
            // recorded.
            NotificationManager.getInstance().update(NotificationType.ALL);
        }

        // Rescheduling from every run makes the job repeat. schedule replaces a pending job with
        // the same id, so only one stays queued.
        updateJob(ApplicationClass.getInstance(), false);

        // Returning false reports the work as finished, so the system releases the job right away.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks for no retry of a stopped run; the next run was already scheduled
        // in onStartJob.
        return false;
    }

    private static void scheduleJob(Context context, JobScheduler jobScheduler) {
        ComponentName serviceName = new ComponentName(context, NotificationJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(74, serviceName);

        builder.setMinimumLatency(NotificationUtils.UPDATE_INTERVAL);
        builder.setRequiresCharging(false);
        jobScheduler.schedule(builder.build());
    }
}
