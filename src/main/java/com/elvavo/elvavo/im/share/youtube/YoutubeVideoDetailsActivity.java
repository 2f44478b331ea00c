/*
 * Plays one YouTube video taken from the launching intent and lets the caller take it back as the
 * chosen item. onCreate reads the item, fills the title and view count, and attaches a retained
 * YouTubePlayerSupportFragment under its class name as tag. Once the player is ready, it cues the
 * video and reports fullscreen changes so that back leaves fullscreen first. A send menu item
 * appears only when a caller awaits a result; pressing it returns the item under
 * "KEY_YOUTUBE_ITEM", which getItemFromBundle reads. The static helpers define the intent keys
 * that callers use.
 */
package com.elvavo.elvavo.im.share.youtube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.elvavo.call.CallUtils;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.welvetra.wispiapp.R;

import java.text.NumberFormat;

public class YoutubeVideoDetailsActivity extends YouTubeFailureRecoveryActivity implements YouTubePlayer.OnFullscreenListener {

    private static final String TAG = "YoutubeVideoDetailsActivity";

    /**
     * Set from the launching intent in onCreate; it is returned to the caller when the user
     * presses send.
     */
    private YoutubeItem item;

    /**
     * Updated by onFullscreen, because this activity registers itself to handle fullscreen
     * changes.
     */
    private boolean fullscreen;

    /**
     * Assigned in onInitializationSuccess. onBackPressed only uses it while fullscreen is true,
     * which can happen only after the listener is registered on this player.
     */
    private YouTubePlayer player;

    public String apiKey;

    /**
     * Stays null until onCreateOptionsMenu runs; onResume checks for that.
     */
    private MenuItem sendMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_playerview);

        loadApiKey();
        // A missing or empty manifest value is replaced by a fixed string so that initialize
        // receives a key.
        if(Strings.isNullOrEmpty(apiKey)) {
            apiKey = "YOUR_YOUTUBE_API_KEY";
        }

        item = getItemFromBundle(getIntent().getExtras());
        bindTitleViews();

        YouTubePlayerSupportFragment playerFragment;
        // A new player fragment is retained across configuration changes. On recreation, the
        // retained instance is found by the same tag used in the replace below.
        if (savedInstanceState == null) {
            playerFragment = YouTubePlayerSupportFragment.newInstance();
            playerFragment.setRetainInstance(true);
        } else {
            playerFragment =
                    (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentByTag(
                            YouTubePlayerSupportFragment.class.getSimpleName());
        }

        // The tag given to replace is the one getPlayerProvider and the recreation branch look up.
        playerFragment.initialize(apiKey, this);
        getSupportFragmentManager().beginTransaction().replace(
                R.id.youtube_fragment_container, playerFragment,
                YouTubePlayerSupportFragment.class.getSimpleName()).commit();
    }

    private void bindTitleViews() {
        TextView youtubeTitle = (TextView) findViewById(R.id.tv_youtube_title);
        youtubeTitle.setText(item.getTitle());

        TextView youtubeNumOfViews = (TextView) findViewById(R.id.tv_youtube_numofviews);
        youtubeNumOfViews.setText(getString(R.string.online_video_views, NumberFormat.getInstance().format(item.getNumOfViews())));
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult result) {
        // Request code 1 is passed to the library's recovery dialog.
        if (result.isUserRecoverableError()) {
            // The error can be resolved by the user, show the library's error dialog
            result.getErrorDialog(this, 1).show();
        } else {
            // No recovery possible. Show generic reason
            ElvavoDialogFactory.getInstance().buildFromTexts(this, "", getString(R.string.error_generic)).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {
        this.player = player;

        // When this returns true, the player is kept but no fullscreen listener is set and no
        // video is cued.
        if(CallUtils.restrictIfCallActive(this)) {
            return;
        }

        // Specify that we want to handle fullscreen behavior ourselves.
        player.setOnFullscreenListener(this);
        // A restored player keeps its current video and position, so it is only cued on a fresh
        // start. cueVideo prepares the video without starting playback.
        if (!wasRestored) {
            player.cueVideo(item.getYoutubeID());
        }
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        fullscreen = isFullscreen;
    }

    @Override
    protected YouTubePlayer.Provider getPlayerProvider() {
        return (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentByTag(
                YouTubePlayerSupportFragment.class.getSimpleName());
    }

    /**
     * Leaves apiKey unchanged when the application info or its metadata is missing; a lookup
     * failure is only logged.
     */
    private void loadApiKey() {
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                apiKey = applicationInfo.metaData.getString("com.google.android.browser.apps.API_KEY");
            }
        } catch (Resources.NotFoundException | PackageManager.NameNotFoundException nfe) {
            Log.debug(TAG, "API key in manifast not found");
        }
    }

    @Override
    protected void onStart() {
        Log.debug(TAG,"onStart");
        loadApiKey();
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.debug(TAG,"onResume");

        // getCallingActivity is non-null only when this screen was started for a result, so send
        // is hidden when it was opened with a plain startActivity.
        if(sendMenuItem != null) {
            setSendVisible(getCallingActivity() != null);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        Log.debug(TAG,"onPause");

        super.onPause();
    }

    @Override
    public void onStop() {
        Log.debug(TAG,"onStop");

        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.debug(TAG,"onDestroy");

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While fullscreen, back only leaves fullscreen and the screen stays open.
        if (fullscreen) {
            player.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
            actionBar.setTitle(R.string.online_video_details);
        }

        // Callers pass 0 when they have no label of their own.
        int sendRes = getSendButtonStringRes(getIntent().getExtras(), 0);
        // Item id 1001 is the case handled in onOptionsItemSelected.
        sendMenuItem = menu.add(0,
                1001,
                0,
                sendRes != 0 ? sendRes : R.string.ss_send);
        sendMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        setSendVisible(getCallingActivity() != null);

        return true;
    }

    private void setSendVisible(boolean visible) {
        sendMenuItem.setVisible(visible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1001:
                // Disabling the item stops a second tap from setting the result again before
                // finish takes effect.
                sendMenuItem.setEnabled(false);
                Intent retIntent = new Intent();
                Bundle retBundle = new Bundle();
                // Uses the same key that getItemFromBundle reads in the caller's onActivityResult.
                retBundle.putParcelable("KEY_YOUTUBE_ITEM", this.item);
                retIntent.putExtras(retBundle);
                setResult(Activity.RESULT_OK, retIntent);
                finish();

                return true;

            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the video id, the parcelable item and the send label. Only the item and the label are
     * read back by the helpers below.
     */
    public static Intent createIntent(Context context, YoutubeItem item, int sendButtonStringRes) {
        Intent intent = new Intent(context, YoutubeVideoDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_YOUTUBE_ID", item.getYoutubeID());
        bundle.putParcelable("KEY_YOUTUBE_ITEM", item);
        bundle.putInt("KEY_SEND_BUTTON_STRING_RES", sendButtonStringRes);
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * Expects a non-null bundle; it returns null when no item was stored under the key.
     */
    public static YoutubeItem getItemFromBundle(Bundle bundle) {
        return (YoutubeItem) bundle.getParcelable("KEY_YOUTUBE_ITEM");
    }

    /**
     * Returns defaultValue when the key is absent, for example in fragment arguments built without
     * a label.
     */
    public static int getSendButtonStringRes(Bundle bundle, int defaultValue) {
        return bundle.getInt("KEY_SEND_BUTTON_STRING_RES", defaultValue);
    }
}
