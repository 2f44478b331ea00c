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
        // What the work posted to the main thread runs before the service is destroyed.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.destroy();
        return queued.size();
    }

    /**
     * Runs the pending job as the device does when it is due: its JobService is created and
     * started with the job's parameters. Returns what onStartJob returned.
     */
    @SuppressWarnings("unchecked")
    public static boolean runJob(int jobId) throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        JobInfo job = ((android.app.job.JobScheduler) app.getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE)).getPendingJob(jobId);
        java.lang.reflect.Constructor<?> widest = null;
        for (java.lang.reflect.Constructor<?> c : android.app.job.JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) widest = c;
        }
        Object[] args = new Object[widest.getParameterCount()];
        boolean idSet = false;
        for (int i = 0; i < args.length; i++) {
            Class<?> type = widest.getParameterTypes()[i];
            if (type == int.class) { args[i] = idSet ? 0 : jobId; idSet = true; }
            else if (type == boolean.class) args[i] = false;
            else if (type == long.class) args[i] = 0L;
            else if (type == android.os.PersistableBundle.class) args[i] = job.getExtras();
        }
        widest.setAccessible(true);
        android.app.job.JobService service = (android.app.job.JobService) Robolectric
                .buildService((Class<? extends Service>) Class.forName(job.getService().getClassName())).create().get();
        return service.onStartJob((android.app.job.JobParameters) widest.newInstance(args));
    }

    @Resetter
    public static void clearWork() {
        synchronized (work) {
            work.clear();
            services.clear();
        }
    }
}
