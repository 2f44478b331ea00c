/*
 * Daily task with job id 1, due at 03:00 local time. Each run schedules itself for the next 03:00
 * and, when the user is not active, purges old read posts on the executor thread. The job may run
 * any time within an hour after it is due.
 */
package com.elvavo.elvavo.scheduler.jobs;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.elvavo.Log;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.scheduler.ScheduleManager;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ChannelJobTask extends AbstractJobTask {

    private static final long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);

    @Override
    protected JobInfo.Builder createJobBuilder(ComponentName componentName) {
        JobInfo.Builder builder = new JobInfo.Builder(getJobId(), componentName);
        builder.setRequiresCharging(false);
        builder.setRequiresDeviceIdle(false);
        // Example: at 01:00 with the next run at 03:00, the minimum latency is 2 h and the
        // deadline 3 h, so the job runs between 03:00 and 04:00.
        builder.setOverrideDeadline(getNextRunTime() - System.currentTimeMillis() + ONE_HOUR_MILLIS);
        return builder;
    }

    @Override
    public boolean execute(Context context) {
        Log.debug(" execute ");
        final AbstractJobTask abstractJobTask = JobTaskFactory.create(getJobId());
        // Each schedule call cancels the work pending under id 1 before adding new work, so the
        // call below replaces this one.
        ScheduleManager.getInstance(context).schedule(abstractJobTask, false);
        if (!ApplicationClass.getInstance().isUserActive()) {
            ElvavoServiceExecutor.submit(() -> ElvavoCCC.purgeOldReadPosts());
        }
        ScheduleManager.getInstance(context).schedule(this, false);
        return false;
    }

    @Override
    public long getNextRunTime() {
        Calendar dueCalendar = Calendar.getInstance();
        dueCalendar.set(dueCalendar.get(Calendar.YEAR),
                dueCalendar.get(Calendar.MONTH),
                dueCalendar.get(Calendar.DATE),
                3, 0, 0);
        long dueMillis = dueCalendar.getTimeInMillis();

        // If the due time is less than now, add 1 day
        if (dueMillis - System.currentTimeMillis() < 0) {
            dueMillis += TimeUnit.DAYS.toMillis(1);
        }

        return dueMillis;
    }

    @Override
    public int getJobId() {
        return 1;
    }
}
