/*
 * Publishes a voice sticker post to the channel named by the first word of the stored text,
 * picking one of eight sound ids from the clock. The post and its media item are saved together,
 * and then the post is published by local id.
 */
package com.elvavo.elvavo.debug;

import android.text.TextUtils;

import com.elvavo.chat.ChannelPostFactory;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.ManagedObjectContext;

class ChannelApiDemoActivity$PublishVoiceStickerPostRunnable implements Runnable {
    final ChannelApiDemoActivity activity;
    final String text;

    ChannelApiDemoActivity$PublishVoiceStickerPostRunnable(ChannelApiDemoActivity channelApiDemoActivity, String str) {
        this.activity = channelApiDemoActivity;
        this.text = str;
    }

    @Override
    public void run() {
        String channelName;
        if (!TextUtils.isEmpty(this.text)) {
            String[] data = this.text.split(" ", 2);
            // Text after the first space is ignored, and with no space the whole text is the
            // channel name.
            channelName = data.length >= 2 ? data[0] : this.text;
        } else {
            channelName = "";
        }
        String[] ids = {"baby_laugh", "kiss", "fart", "whip", "baby_cry", "sword_006", "walkie_007", "gun"};
        // The time in milliseconds modulo 8 gives an index from 0 to 7; a time of 1003 ms gives 3,
        // which selects "whip".
        int id = (int) (System.currentTimeMillis() % ((long) ids.length));
        ManagedObjectContext objectContext = new ManagedObjectContext();
        DBChannelPost msg = ChannelPostFactory.createVoiceStickerPost(objectContext, channelName);
        ChannelPostFactory.createVoiceStickerMediaItem(objectContext, msg.getLocalId(), channelName, null, ids[id]);
        objectContext.save();
        ChannelPostManager.getInstance().publishPost(msg.getLocalId(), new ChannelApiDemoActivity$MyPublishChannelPostRequest(this.activity));
    }
}
