package com.elvavo.elvavo.launch;

import android.content.Context;
import android.content.Intent;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.elvavo.backup.task.restore.RestoreTask;
import com.elvavo.elvavo.improve.LoadObjectsPublisher;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.ApplicationClass$IElvavoDataBaseListener;
import com.elvavo.elvavo.main.EncryptDatabaseManager;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.ElvavoImageUtil;
import com.elvavo.elvavo.utils.PrefStore;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.elvavo.utils.analytics.EventCategories$Application$Single;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.utils.ElvavoServiceExecutor;

/**
 * Background startup work. It waits for database encryption if needed, then picks the screen that
 * follows the splash.
 */
class LaunchSplashActivity$LoadingDataTask
        implements ApplicationClass$IElvavoDataBaseListener, Runnable {

    final LaunchSplashActivity activity;

    LaunchSplashActivity$LoadingDataTask(LaunchSplashActivity launchsplashactivity) {
        activity = launchsplashactivity;
    }

    /**
     * Ignored until the database is encrypted. The listener then removes itself so that navigation
     * runs once.
     */
    @Override
    public void onDataBaseChanged(Context context, Intent intent) {
        if (ApplicationClass.isDatabaseEncrypted()) {
            ApplicationClass.getInstance().removeDataBaseListener(this);
            LaunchSplashActivity.postUpgradeViewVisibility(activity, false);
            loadAppDataAndNavigate();
        }
    }

    @Override
    public void run() {
        // First-launch analytics are recorded before any database check.
        handlePendingUpgrade();

        if (ApplicationClass.isDatabaseEncrypted()) {
            loadAppDataAndNavigate();
        } else {
            // The upgrade view stays visible while encryption runs, and onDataBaseChanged resumes
            // the flow.
            LaunchSplashActivity.postUpgradeViewVisibility(activity, true);
            // Registered before encryption starts so that a fast completion is not missed.
            ApplicationClass.getInstance().addDataBaseListener(this);
            EncryptDatabaseManager.enableCallLogEncryption(activity.getApplicationContext());
        }
    }

    private void clearFailedMessages() {
        // A separate executor task, so navigation does not wait for the update.
        ElvavoServiceExecutor.submit(new LaunchSplashActivity$LoadingDataTask$FailedMessagesCleanupTask(this));
    }

    private void handlePendingUpgrade() {
        final ApplicationClass application = ApplicationClass.getInstance();
        // markFirstTimeLaunched limits the first-launch event to a single report.
        if (application.isFirstTimeLaunch()) {
            Analytics.logEvent(EventCategories$Application$Single.appLaunchedFirst);
            application.markFirstTimeLaunched();
        }
    }

    private void loadAppDataAndNavigate() {
        LoadObjectsPublisher.getInstance().loadObjects();

        AssetUtils.init(activity.getApplicationContext());
        clearFailedMessages();
        ElvavoImageUtil.getInstance();

        // Go to the splash screen if not logged in
        String myAccount = PrefStore.getStringOrDefault("username", (String) null);
        // Assets, message cleanup and image setup have already run, so they also happen for
        // logged-out users.
        if (myAccount == null) {
            LaunchSplashActivity.startNextScreen(activity, SplashScreen.class);
            return;
        }

        //Reset all pending actions
        MainActivity.setCurrentChatRoomId((String) null);
        ElvavoCCC.setPendingChannelId((String) null);

        int currentVersionCode = ApplicationClass.getInstance().getVersionCode();
        // Example: with current 120 and last 118, the tutorial shows only when the after-update
        // option is on. With last at 0 or below, it shows whenever hasTutorial is true.
        int lastVersionCode = PrefStore.getInt2("com.elvavo.application.lastversion");
        boolean hasTutorialToShow = false;
        if (ConfigUtils.isTutorialAfterUpdateEnabled()) {
            //Check if we need to show tutorial after app update
            if (currentVersionCode > lastVersionCode) {
                hasTutorialToShow = ConfigUtils.hasTutorial();
            }
        }

        //For first time package installation
        if (lastVersionCode <= 0) {
            hasTutorialToShow = ConfigUtils.hasTutorial();
        }

        if (hasTutorialToShow) {
            LaunchSplashActivity.startNextScreen(activity, SplashScreen.class);
        } else {
            LaunchSplashActivity.startNextScreen(activity, MainActivity.class);

            // MainActivity is started first, so the restore screen opens above it.
            if (RestoreTask.isRestoring()) {
                // A restore is in progress: show the restore screen
                activity.openRestoreChat();
            }
        }
    }
}
