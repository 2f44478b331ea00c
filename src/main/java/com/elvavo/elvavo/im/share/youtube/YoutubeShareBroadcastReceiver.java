package com.elvavo.elvavo.im.share.youtube;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elvavo.Log;
import com.elvavo.elvavo.im.share.utility.BaseShareBroadcastReceiver;

/**
 * Receives the video chosen on the YouTube share screens. Those screens broadcast
 * YoutubeShareFragment.createShareIntent(action, item) locally, with the action their caller passed
 * in their arguments; a room registers for that same action.
 */
public abstract class YoutubeShareBroadcastReceiver extends BaseShareBroadcastReceiver {

    private static final String logTag = YoutubeShareBroadcastReceiver.class.getSimpleName();

    public abstract void onYoutubeItemReceived(Context context, Intent intent, YoutubeItem item);

    @Override
    public void onReceive(Context context, Intent intent) {
        YoutubeItem item = intent.getParcelableExtra(YoutubeShareFragment.KEY_YOUTUBE_ITEM);
        if (item == null) {
            Log.warn(logTag, "Share broadcast without a YouTube item: " + intent.getAction());
            return;
        }
        onYoutubeItemReceived(context, intent, item);
    }

    public void register(Context context, String action) {
        registerForAction(context, action);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
