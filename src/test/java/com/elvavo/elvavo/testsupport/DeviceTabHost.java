package com.elvavo.elvavo.testsupport;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's TabHost shadows, whose getTabWidget looks the widget up in the activity's
 * window (null while the host is being inflated) and whose TabSpec hands content factories no tag:
 * with no methods here, TabHost runs the framework's own code, as on a device. Every run of the app
 * (tests and the start) has it through src/test/resources/robolectric.properties.
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
