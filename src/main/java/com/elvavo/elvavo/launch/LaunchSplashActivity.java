/*
 * Chooses the first screen at launch, after making sure the local database is encrypted. Loading
 * starts from a callback posted to the logo view. A worker task records a first-launch analytics
 * event and then either proceeds at once or, while the database is still unencrypted, shows an
 * upgrade notice, starts call log encryption and waits for a database-change callback. Proceeding
 * loads shared app data and queues a job that marks messages stuck in sending as failed. It then
 * opens SplashScreen, the tutorial or the main screen, depending on the stored username and the
 * stored and current version codes.
 */
package com.elvavo.elvavo.launch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;
import android.content.Context;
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
import com.elvavo.elvavo.utils.analytics.EventCategories;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import android.content.ContentValues;
import com.m800.sdk.IM800Message;
import com.elvavo.database.ManagedObjectFactory$ChatMessage;

public class LaunchSplashActivity extends AppCompatActivity {

    private static final String TAG = LaunchSplashActivity.class.getSimpleName();

    /**
     * The upgrade notice, null if the layout lacks that id; it is changed only on the main thread
     * through UpgradeViewVisibilityUpdater.
     */
    View upgradeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(TAG,"onCreate");
        setContentView(R.layout.launch_splash);
        upgradeView = findViewById(R.id.ll_upgrade);
        // Posting to the logo view delays loading until the view is attached and its queue runs,
        // so the splash layout is on screen first.
        findViewById(R.id.main_image_logo).post(new LoadingTaskStarter(this));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Analytics.logScreen(this, "Example Splash screen", SplashScreen.class.getSimpleName());
    }

    private void setUpgradeViewVisible(final boolean visible) {
        // Views may only change on the main thread and this is called from LoadingDataTask, so the
        // change is posted there.
        ElvavoServiceExecutor.postToMainThread(new UpgradeViewVisibilityUpdater(this, visible));
    }

    private void launchActivity(Class<?> activityClass) {
        Log.debug(TAG, "Launch Activity: " + activityClass.getSimpleName());

        Intent intent = new Intent(this, activityClass);
        // CLEAR_TOP and the finish below remove this splash from the back stack, so pressing back
        // on the next screen does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    final void openRestoreChat()
    {
        // Started after launchActivity has started MainActivity, so the restore screen opens on
        // top of it.
        startActivity(new Intent(this, RestoreChatActivity.class));
    }

    static class LoadingDataTask
            implements ApplicationClass$IElvavoDataBaseListener, Runnable {

        final LaunchSplashActivity activity;

        LoadingDataTask(LaunchSplashActivity launchsplashactivity) {
            activity = launchsplashactivity;
        }

        /**
         * This may fire for any database change; it unregisters itself, hides the notice and
         * continues only once encryption is done, so the loading happens one time.
         */
        @Override
        public void onDataBaseChanged(Context context, Intent intent) {
            if (ApplicationClass.isDatabaseEncrypted()) {
                ApplicationClass.getInstance().removeDataBaseListener(this);
                activity.setUpgradeViewVisible(false);
                loadAppDataAndNavigate();
            }
        }

        @Override
        public void run() {
            handlePendingUpgrade();

            // Both branches end in loadAppDataAndNavigate: directly, or later through
            // onDataBaseChanged once encryption finishes.
            if (ApplicationClass.isDatabaseEncrypted()) {
                loadAppDataAndNavigate();
            } else {
                activity.setUpgradeViewVisible(true);
                // The listener is registered before encryption starts, so a change reported as
                // soon as encryption begins still reaches it.
                ApplicationClass.getInstance().addDataBaseListener(this);
                EncryptDatabaseManager.enableCallLogEncryption(activity.getApplicationContext());
            }
        }

        private void clearFailedMessages() {
            ElvavoServiceExecutor.submit(new LoadingDataTask.FailedMessagesCleanupTask(this));
        }

        private void handlePendingUpgrade() {
            final ApplicationClass application = ApplicationClass.getInstance();
            if (application.isFirstTimeLaunch()) {
                Analytics.logEvent(EventCategories.Application.Single.appLaunchedFirst);
                // Marking the launch right after logging makes appLaunchedFirst a one-time event
                // that later launches skip.
                application.markFirstTimeLaunched();
            }
        }

        private void loadAppDataAndNavigate() {
            // Shared objects, assets, the cleanup job and the image helper are set up before the
            // login check, so they are ready whichever screen opens.
            LoadObjectsPublisher.getInstance().loadObjects();

            AssetUtils.init(activity.getApplicationContext());
            clearFailedMessages();
            ElvavoImageUtil.getInstance();

            // Go to the splash screen if not logged in
            String myAccount = PrefStore.getStringOrDefault("username", (String) null);
            // A missing username counts as logged out, and the pending-state reset and version
            // checks below are skipped.
            if (myAccount == null) {
                activity.launchActivity(SplashScreen.class);
                return;
            }

            //Reset all pending actions
            MainActivity.setCurrentChatRoomId((String) null);
            ElvavoCCC.setPendingChannelId((String) null);

            int currentVersionCode = ApplicationClass.getInstance().getVersionCode();
            // Example: with tutorial-after-update enabled, a current code of 42 and a stored 41
            // give hasTutorial(), while a stored 42 leaves false unless the check below applies.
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
                // A stored value of zero or less forces the tutorial check even when the
                // after-update setting is off, and overrides the result above.
                hasTutorialToShow = ConfigUtils.hasTutorial();
            }

            if (hasTutorialToShow) {
                // The tutorial path reuses SplashScreen and skips the restore check below.
                activity.launchActivity(SplashScreen.class);
            } else {
                activity.launchActivity(MainActivity.class);

                if (RestoreTask.isRestoring()) {
                    // A restore is in progress: show the restore screen
                    activity.openRestoreChat();
                }
            }
        }

        static class FailedMessagesCleanupTask implements Runnable {

            final LoadingDataTask task;

            FailedMessagesCleanupTask(final LoadingDataTask loadingdatatask) {
                task = loadingdatatask;
            }

            @Override
            public void run() {
                // Logged on every pass through loadAppDataAndNavigate, unlike appLaunchedFirst.
                Analytics.logEvent(EventCategories.Application.Single.appLaunched);
                // Outgoing messages that are still being processed are marked as failed
                ContentValues value = new ContentValues();
                final String[] args = { IM800Message.MessageStatus.OUTGOING_PROCESSING.name() };
                value.put("status", IM800Message.MessageStatus.OUTGOING_DELIVERY_FAILED.name());
                // The selection "status=?" with its single argument matches only rows whose status
                // equals the processing enum name; the new status is stored as an enum name as
                // well.
                ManagedObjectFactory$ChatMessage.updateMessages(value, "status=?", args);
            }
        }
    }

    static class LoadingTaskStarter implements Runnable {

        final LaunchSplashActivity activity;

        LoadingTaskStarter(LaunchSplashActivity launchsplashactivity) {
            activity = launchsplashactivity;
        }

        @Override
        public void run() {
            // The posted callback returns at once on the main thread and leaves the loading to
            // ElvavoServiceExecutor.
            ElvavoServiceExecutor.submit(new LoadingDataTask(activity));
        }
    }

    static class UpgradeViewVisibilityUpdater
            implements Runnable {

        UpgradeViewVisibilityUpdater(LaunchSplashActivity launchsplashactivity, final boolean visible) {
            activity = launchsplashactivity;
            this.visible = visible;
        }

        @Override
        public void run() {
            if (activity.upgradeView != null) {
                // GONE rather than INVISIBLE, so the hidden notice takes up no layout space.
                activity.upgradeView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        final LaunchSplashActivity activity;
        final boolean visible;
    }
}
