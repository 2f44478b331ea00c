/*
 * Turns the stored text into a plain message post, with the first word naming the channel and the
 * rest as the body. The post is saved through a fresh ManagedObjectContext, and ChannelPostManager
 * publishes it by local id, reporting back through a MyPublishChannelPostRequest for the activity.
 */
package com.elvavo.elvavo.debug;

import android.text.TextUtils;

import com.elvavo.chat.ChannelPostFactory;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.ManagedObjectContext;

class ChannelApiDemoActivity$PublishTextPostRunnable implements Runnable {
    final ChannelApiDemoActivity activity;
    final String text;

    ChannelApiDemoActivity$PublishTextPostRunnable(ChannelApiDemoActivity channelApiDemoActivity, String str) {
        this.activity = channelApiDemoActivity;
        this.text = str;
    }

    @Override
    public void run() {
        String channelName;
        String toSend;
        // input is "<channel name> <text>"
        if (!TextUtils.isEmpty(this.text)) {
            // Empty or null text leaves both values empty, and a leading space such as " hi"
            // yields an empty channel name with body "hi".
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
        DBChannelPost msg = ChannelPostFactory.createMessagePost(objectContext, channelName, toSend);
        // The save runs before publishPost, which receives only the local id rather than the post
        // object.
        objectContext.save();
        ChannelPostManager.getInstance().publishPost(msg.getLocalId(), new ChannelApiDemoActivity$MyPublishChannelPostRequest(this.activity));
    }
}
