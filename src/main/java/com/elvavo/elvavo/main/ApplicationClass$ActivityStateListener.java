/*
 * Tracks which activities are between a start or resume and a pause or stop, so the application
 * can tell whether any of its screens is showing. Lifecycle callbacks add or remove each
 * activity's hash code in one shared set. hasActiveActivity reports whether that set is non-empty,
 * and ApplicationClass.hasVisibleActivity reads it.
 */
package com.elvavo.elvavo.main;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.common.internal.Sets;

import java.util.Set;

class ApplicationClass$ActivityStateListener implements Application.ActivityLifecycleCallbacks {
    final ApplicationClass app;
    /**
     * Holds the hash codes of activities that were started or resumed and not yet paused or
     * stopped. Being a set, it keeps one entry per activity even though both onActivityStarted and
     * onActivityResumed add it.
     */
    private final Set<Integer> activeActivities;

    ApplicationClass$ActivityStateListener(ApplicationClass app) {
        this.app = app;
        this.activeActivities = Sets.newHashSet();
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    public void onActivityStarted(Activity activity) {
        this.activeActivities.add(activity.hashCode());
    }

    public void onActivityResumed(Activity activity) {
        this.activeActivities.add(activity.hashCode());
    }

    public void onActivityPaused(Activity activity) {
        // The code is removed already on pause, so a paused activity no longer counts; removing
        // the now-absent code again on stop changes nothing.
        this.activeActivities.remove(activity.hashCode());
    }

    public void onActivityStopped(Activity activity) {
        this.activeActivities.remove(activity.hashCode());
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    public void onActivityDestroyed(Activity activity) {

    }

    final boolean hasActiveActivity() {
        // True while any tracked code remains. For example, start A, start B, stop A still returns
        // true because B is present.
        return !this.activeActivities.isEmpty();
    }
}
