package com.elvavo.elvavo.im.share.youtube;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that host a YouTube player. The player runs in a support fragment
 * (YouTubePlayerSupportFragment), so the base is an AppCompatActivity with the app's action bar,
 * not the player library's own plain-Activity base. TrackedYouTubeBaseActivity adds the analytics
 * and connection lifecycle calls on top.
 */
public abstract class YouTubeBaseActivity extends AppCompatActivity {
}
