/*
 * Parses the stored text into a channel name and a body. It then builds an image post and a media
 * item for the stored file in one new ManagedObjectContext and saves both. Finally
 * ChannelPostManager publishes the post by its local id, reporting through a
 * MyPublishChannelPostRequest for the activity.
 */
package com.elvavo.elvavo.debug;

import android.text.TextUtils;

import com.elvavo.chat.ChannelPostFactory;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.ManagedObjectContext;

import java.io.File;

class ChannelApiDemoActivity$PublishImagePostRunnable implements Runnable {
    final ChannelApiDemoActivity activity;
    final String text;
    final File file;

    ChannelApiDemoActivity$PublishImagePostRunnable(ChannelApiDemoActivity channelApiDemoActivity, String str, File file) {
        this.activity = channelApiDemoActivity;
        this.text = str;
        this.file = file;
    }

    @Override
    public void run() {
        String channelName;
        String toSend;
        if (!TextUtils.isEmpty(this.text)) {
            // Limit 2 splits only at the first space: "news hello world" gives channel "news" and
            // body "hello world", while a single word becomes the channel with an empty body.
            String[] data = this.text.split(" ", 2);
            if (data.length >= 2) {
                String parsedChannelName = data[0];
                toSend = data[1];
                channelName = parsedChannelName;
            } else {
                channelName = this.text;
                toSend = "";
            }
        } else {
            channelName = "";
            toSend = "";
        }
        ManagedObjectContext objectContext = new ManagedObjectContext();
        DBChannelPost msg = ChannelPostFactory.createImagePost(objectContext, channelName, toSend);
        // The post and its media item share one context, so the single save below writes both
        // together.
        ChannelPostFactory.createImageMediaItem(objectContext, msg.getLocalId(), channelName, this.file, 400, 100);
        objectContext.save();
        ChannelPostManager.getInstance().publishPost(msg.getLocalId(), new ChannelApiDemoActivity$MyPublishChannelPostRequest(this.activity));
    }
}
