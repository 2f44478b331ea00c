package com.elvavo.elvavo.testsupport;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's ViewAnimator shadow, which keeps the shown child in a field of its own
 * while ViewSwitcher.getNextView reads the framework's: every TextSwitcher.setText then wrote into
 * the hidden child. With no methods here, ViewAnimator runs the framework's own code, as on a
 * device. Registered for every run in robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class DeviceViewAnimator extends ShadowViewGroup {
}
