package com.elvavo.elvavo.launch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

/**
 * Entry screen. It loads app data off the main thread, then starts the next activity and finishes.
 */
public class LaunchSplashActivity extends AppCompatActivity {

    private static final String TAG = LaunchSplashActivity.class.getSimpleName();

    View upgradeView;

    /**
     * Static bridges that let the loading task call these private methods.
     */
    static void startNextScreen(LaunchSplashActivity activity, Class<?> activityClass) {
        activity.launchActivity(activityClass);
    }

    static void postUpgradeViewVisibility(LaunchSplashActivity activity, boolean visible) {
        activity.setUpgradeViewVisible(visible);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(TAG,"onCreate");
        setContentView(R.layout.launch_splash);
        upgradeView = findViewById(R.id.ll_upgrade);
        // Posting to the view defers the background load until the main thread runs the post after
        // onCreate.
        findViewById(R.id.main_image_logo).post(new LaunchSplashActivity$LoadingTaskStarter(this));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Analytics.logScreen(this, "Example Splash screen", SplashScreen.class.getSimpleName());
    }

    private void setUpgradeViewVisible(final boolean visible) {
        // Can be called from a worker thread, so the view change is always posted to the main
        // thread.
        ElvavoServiceExecutor.postToMainThread(new LaunchSplashActivity$UpgradeViewVisibilityUpdater(this, visible));
    }

    private void launchActivity(Class<?> activityClass) {
        Log.debug(TAG, "Launch Activity: " + activityClass.getSimpleName());

        Intent intent = new Intent(this, activityClass);
        // finish removes the splash from the back stack. CLEAR_TOP drops any activities above an
        // existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Started right after MainActivity, so the restore screen lands on top of it.
     */
    final void openRestoreChat()
    {
        startActivity(new Intent(this, RestoreChatActivity.class));
    }

}
