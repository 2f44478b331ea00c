/*
 * Base for periodic tasks: each subclass supplies an id, a next run time, its JobInfo builder and
 * its work. The job info targets JobTaskService, which rebuilds the task from the id.
 */
package com.elvavo.elvavo.scheduler.jobs;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;

import com.elvavo.elvavo.scheduler.JobTaskService;

public abstract class AbstractJobTask {

    public JobInfo buildJobInfo(Context context) {
        final JobInfo.Builder builder = createJobBuilder(new ComponentName(context, JobTaskService.class));
        builder.setMinimumLatency(getNextRunTime() - System.currentTimeMillis());
        return builder.build();
    }

    protected abstract JobInfo.Builder createJobBuilder(ComponentName componentName);

    public abstract boolean execute(Context context);

    public abstract long getNextRunTime();

    public abstract int getJobId();
}
