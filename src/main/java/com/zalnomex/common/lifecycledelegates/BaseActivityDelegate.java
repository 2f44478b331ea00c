package com.zalnomex.common.lifecycledelegates;

import android.app.Activity;
import android.os.Bundle;

/**
 * A piece of an activity's behaviour, called from the activity's own lifecycle methods. Each
 * lifecycle method does nothing unless overridden.
 */
public class BaseActivityDelegate {
    private final Activity activity;

    public BaseActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }
}
