/*
 * Registers one activity lifecycle callback for the whole process, and only the destroy hook does
 * any work. On each activity's destruction it reads two fields of the input method manager by name
 * through Reflector and clears each one that holds a view of that activity. Reflector logs and
 * swallows its failures, so where these fields do not exist they are simply left alone.
 */
package com.zalnomex.common.fixes.immleak;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * The InputMethodManager keeps the last focused view (and so its activity) after the activity is
 * destroyed. This drops those references when the activity they belong to goes away.
 */
public class IMMLeaks {
    /**
     * Read and set only inside the synchronized method, so a second call, even from another
     * thread, registers no second callback.
     */
    private static boolean installed;

    public static synchronized void fixFocusedViewLeak(Application application) {
        if (installed) {
            return;
        }
        installed = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                Object inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager == null) {
                    return;
                }
                // A view is cleared only when its context is the destroyed activity itself. A view
                // of another activity that is still alive stays in place.
                for (String field : new String[]{"mServedView", "mNextServedView"}) {
                    Object view = Reflector.getFieldExceptionSafe(inputMethodManager, field);
                    if (view instanceof View && ((View) view).getContext() == activity) {
                        Reflector.setFieldExceptionSafe(inputMethodManager, field, null);
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
