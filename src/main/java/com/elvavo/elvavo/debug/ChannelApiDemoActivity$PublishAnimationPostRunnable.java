/*
 * Creates an animation post for the channel named by the input text, with one id from a fixed list
 * as its media item. Both are saved through one ManagedObjectContext, and the post is then
 * published by local id with a MyPublishChannelPostRequest.
 */
package com.elvavo.elvavo.debug;

import android.text.TextUtils;

import com.elvavo.chat.ChannelPostFactory;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.ManagedObjectContext;

class ChannelApiDemoActivity$PublishAnimationPostRunnable implements Runnable {
    final ChannelApiDemoActivity activity;
    final String text;

    ChannelApiDemoActivity$PublishAnimationPostRunnable(ChannelApiDemoActivity channelApiDemoActivity, String str) {
        this.activity = channelApiDemoActivity;
        this.text = str;
    }

    @Override
    public void run() {
        String channelName;
        if (!TextUtils.isEmpty(this.text)) {
            // Only the first space-separated word names the channel, e.g. "news hi" gives "news",
            // and "news" alone keeps the whole text; anything after the first space is dropped.
            String[] data = this.text.split(" ", 2);
            channelName = data.length >= 2 ? data[0] : this.text;
        } else {
            channelName = "";
        }
        String[] ids = {"rabbit_carrot", "rabbit_depress", "rabbit_peaking", "rabbit_sleep", "blob_bird_v2", "blob_melt", "blob_question", "blob_shapes_v5"};
        // Current time modulo 8 picks the id, e.g. 1003 % 8 = 3 selects "rabbit_sleep".
        int id = (int) (System.currentTimeMillis() % ((long) ids.length));
        ManagedObjectContext objectContext = new ManagedObjectContext();
        DBChannelPost msg = ChannelPostFactory.createAnimationPost(objectContext, channelName);
        ChannelPostFactory.createAnimationMediaItem(objectContext, msg.getLocalId(), channelName, null, ids[id]);
        objectContext.save();
        ChannelPostManager.getInstance().publishPost(msg.getLocalId(), new ChannelApiDemoActivity$MyPublishChannelPostRequest(this.activity));
    }
}
