/*
 * Runs a job task when an alarm set by ScheduleManager.scheduleAlarm fires: it reads the job id
 * extra, builds the matching task through JobTaskFactory and executes it with the application
 * context.
 */
package com.elvavo.elvavo.scheduler;

import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.elvavo.Log;
import com.elvavo.elvavo.scheduler.jobs.AbstractJobTask;
import com.elvavo.elvavo.scheduler.jobs.JobTaskFactory;

public final class JobIntentTaskService extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        final int id = intent.getIntExtra("job_service_id", -1);
        Log.debug(" onHandleWork: handle with id " + id);

        // A missing extra yields the default -1, so nothing runs.
        if (id < 0) {
            Log.error("Job task ID cannot be negative");
            return;
        }

        final AbstractJobTask abstractJobTask = JobTaskFactory.create(id);

        if (abstractJobTask != null) {
            abstractJobTask.execute(getApplicationContext());
        } else {
            Log.error("Undefined job task with current ID");
        }

    }
}
