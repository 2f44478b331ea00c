/*
 * Hourly task with job id 0. Each run refreshes all notifications while
 * NotificationUtils.isLateNight holds, then schedules itself again one hour ahead. Its job sets no
 * deadline or idle condition, only the minimum latency of about one hour from buildJobInfo.
 */
package com.elvavo.elvavo.scheduler.jobs;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.elvavo.elvavo.notification.NotificationManager;
import com.elvavo.elvavo.notification.NotificationType;
import com.elvavo.elvavo.notification.utils.NotificationUtils;
import com.elvavo.elvavo.scheduler.ScheduleManager;

import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class NotificationJobTask extends AbstractJobTask {

    private static final long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);

    @Override
    protected JobInfo.Builder createJobBuilder(ComponentName componentName) {
        final JobInfo.Builder builder = new JobInfo.Builder(getJobId(), componentName);
        builder.setRequiresCharging(false);
        return builder;
    }

    @Override
    public boolean execute(Context context) {
        if (NotificationUtils.isLateNight()) {
            NotificationManager.getInstance().update(NotificationType.ALL);
        }
        ScheduleManager.getInstance(context).schedule(this, false);
        // This value becomes the result of JobTaskService.onStartJob, so the system treats the job
        // as still running; JobIntentTaskService ignores it.
        return true;
    }

    @Override
    public long getNextRunTime() {
        return System.currentTimeMillis() + ONE_HOUR_MILLIS;
    }

    @Override
    public int getJobId() {
        return 0;
    }
}
