package com.elvavo.elvavo.scheduler;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.elvavo.Log;
import com.elvavo.elvavo.scheduler.jobs.AbstractJobTask;
import com.elvavo.elvavo.scheduler.jobs.JobTaskFactory;

/**
 * Entry point for JobScheduler. The job id set in buildJobInfo selects which task is recreated
 * here.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class JobTaskService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.debug("onStartJob with id: " + params.getJobId());
        final AbstractJobTask abstractJobTask = JobTaskFactory.create(params.getJobId());

        if (abstractJobTask == null) throw new NullPointerException("Undefined job task with current ID");

        return abstractJobTask.execute(this);//return true if infinite background work(thread) is alive
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.debug("onStopJob with id: " + params.getJobId());
        // Returning false means a stopped job is not retried. Each task reschedules its next run
        // inside execute.
        return false;
        // return true if needed to reschedule work if the job was stopped before it
        // was finished. Result of such work usage is ignored by system
    }
}
