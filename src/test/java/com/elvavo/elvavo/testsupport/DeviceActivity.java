package com.elvavo.elvavo.testsupport;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's Activity shadow, except that getCurrentFocus answers the window's focused view, as
 * on a device, where Robolectric's answers only a view handed to setCurrentFocus. Registered for
 * every run in robolectric.properties.
 */
@Implements(Activity.class)
public class DeviceActivity extends ShadowActivity {

    @Implementation
    protected View getCurrentFocus() {
        Window window = realActivity.getWindow();
        return window == null ? null : window.getCurrentFocus();
    }
}
