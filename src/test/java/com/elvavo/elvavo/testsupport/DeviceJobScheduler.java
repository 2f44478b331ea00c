package com.elvavo.elvavo.testsupport;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host part: the device's job scheduler. Robolectric's keeps the jobs but drops the work that a
 * JobIntentService enqueues with them; this one keeps the work too, and runWork() runs the queued
 * work on its service as the device does (the service is created, handles each work intent in
 * order, and is destroyed). Every run has it through src/test/resources/robolectric.properties.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class DeviceJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final Map<Integer, List<Intent>> work = new LinkedHashMap<>();
    private static final Map<Integer, String> services = new LinkedHashMap<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem item) {
        synchronized (work) {
            work.computeIfAbsent(job.getId(), id -> new ArrayList<>()).add(item.getIntent());
            services.put(job.getId(), job.getService().getClassName());
        }
        return super.enqueue(job, item);
    }

    /** Runs the work queued for the job on its JobIntentService; returns how many intents ran. */
    @SuppressWarnings("unchecked")
    public static int runWork(int jobId) throws Exception {
        List<Intent> queued;
        String service;
        synchronized (work) {
            queued = work.remove(jobId);
            service = services.remove(jobId);
        }
        if (queued == null) {
            return 0;
        }
        ServiceController<? extends Service> controller =
                Robolectric.buildService((Class<? extends Service>) Class.forName(service)).create();
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        for (Intent intent : queued) {
            onHandleWork.invoke(controller.get(), intent);
        }
        controller.destroy();
        return queued.size();
    }

    @Resetter
    public static void clearWork() {
        synchronized (work) {
            work.clear();
            services.clear();
        }
    }
}
