package com.elvavo.elvavo.launch;

import com.elvavo.utils.ElvavoServiceExecutor;

/**
 * Runs on the main thread from the view post and hands the loading task to the background
 * executor.
 */
class LaunchSplashActivity$LoadingTaskStarter implements Runnable {

    final LaunchSplashActivity activity;

    LaunchSplashActivity$LoadingTaskStarter(LaunchSplashActivity launchsplashactivity) {
        activity = launchsplashactivity;
    }

    @Override
    public void run() {
        ElvavoServiceExecutor.submit(new LaunchSplashActivity$LoadingDataTask(activity));
    }
}
