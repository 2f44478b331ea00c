package com.elvavo.elvavo.im.share.youtube;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.youtube.player.YouTubePlayer;
import com.elvavo.Log;
import com.elvavo.elvavo.utils.analytics.trackedclasses.TrackedYouTubeBaseActivity;

/**
 * A player screen that can recover from a failed player start. A subclass shows the library's
 * error dialog with request code 1 (RECOVERY_DIALOG_REQUEST) when the failure is one the user can
 * fix (for example by updating the YouTube app); when the user comes back from it, the player is
 * initialized again.
 */
public abstract class YouTubeFailureRecoveryActivity extends TrackedYouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener {

    private static final String TAG = "YouTubeFailureRecovery";
    protected static final int RECOVERY_DIALOG_REQUEST = 1;

    /**
     * The player (fragment) to initialize again after recovery.
     */
    protected abstract YouTubePlayer.Provider getPlayerProvider();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            YouTubePlayer.Provider provider = getPlayerProvider();
            if (provider != null) {
                provider.initialize(readApiKey(), this);
            }
        }
    }

    private String readApiKey() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString("com.google.android.browser.apps.API_KEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.debug(TAG, "API key not found in the manifest");
        }
        return null;
    }
}
