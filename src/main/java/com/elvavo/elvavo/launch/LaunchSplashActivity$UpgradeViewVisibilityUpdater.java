package com.elvavo.elvavo.launch;

import android.view.View;

/**
 * Shows or hides the upgrade view on the main thread. A layout without that view is skipped.
 */
class LaunchSplashActivity$UpgradeViewVisibilityUpdater
        implements Runnable {

    LaunchSplashActivity$UpgradeViewVisibilityUpdater(LaunchSplashActivity launchsplashactivity, final boolean visible) {
        activity = launchsplashactivity;
        this.visible = visible;
    }

    @Override
    public void run() {
        if (activity.upgradeView != null) {
            activity.upgradeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    final LaunchSplashActivity activity;
    final boolean visible;
}
