/*
 * Publishes an embedded YouTube post to the channel named by the first word of the stored text.
 * One of five sample rows is chosen from the clock. Its id and second value fill a property map,
 * together with a random view count and a fixed thumbnail size, and that map becomes an
 * EmbeddedYouTubeResource. The post and its media item are then saved in one context and published
 * by local id.
 */
package com.elvavo.elvavo.debug;

import android.text.TextUtils;

import com.elvavo.chat.ChannelPostFactory;
import com.elvavo.chat.ChannelPostManager;
import com.elvavo.chat.MessageElementFactory;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.ManagedObjectContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class ChannelApiDemoActivity$PublishYouTubePostRunnable implements Runnable {
    final ChannelApiDemoActivity activity;
    final String text;

    ChannelApiDemoActivity$PublishYouTubePostRunnable(ChannelApiDemoActivity channelApiDemoActivity, String str) {
        this.activity = channelApiDemoActivity;
        this.text = str;
    }

    @Override
    public void run() {
        String channelName;
        if (!TextUtils.isEmpty(this.text)) {
            String[] data = this.text.split(" ", 2);
            channelName = data.length >= 2 ? data[0] : this.text;
        } else {
            channelName = "";
        }
        // Each row is {video id, value stored under "duration"}; the "viewCount" property does not
        // come from this table.
        String[][] viewCounts = {new String[]{"PGH0J9pAZis", "1475"}, new String[]{"3z_H2tCV8MY", "95"}, new String[]{"UIzRXrn85Fg", "124"}, new String[]{"_S4yTnWN7CY", "46"}, new String[]{"X3hjRKGrC40", "124"}};
        // sample video picked by the current time
        int videoId = (int) (System.currentTimeMillis() % ((long) viewCounts.length));
        // nextInt(999999) yields a value from 0 to 999998 inclusive.
        int views = new Random().nextInt(999999);
        Map<String, String> properties = new HashMap<>();
        properties.put("videoId", viewCounts[videoId][0]);
        properties.put("videoName", "YouTube Video " + viewCounts[videoId][0]);
        properties.put("duration", viewCounts[videoId][1]);
        // The thumbnail address is built from the chosen id, so each row needs to hold only its
        // id.
        properties.put("thumbnail", "https://i.ytimg.com/vi/" + viewCounts[videoId][0] + "/default.jpg");
        properties.put("viewCount", String.valueOf(views));
        properties.put("tWidth", "120");
        properties.put("tHeight", "90");
        MessageElementFactory.EmbeddedYouTubeResource youTubeElem = new MessageElementFactory.EmbeddedYouTubeResource(properties);
        ManagedObjectContext objectContext = new ManagedObjectContext();
        DBChannelPost msg = ChannelPostFactory.createYouTubePost(objectContext, channelName);
        ChannelPostFactory.createYouTubeMediaItem(objectContext, msg.getLocalId(), channelName, youTubeElem);
        objectContext.save();
        ChannelPostManager.getInstance().publishPost(msg.getLocalId(), new ChannelApiDemoActivity$MyPublishChannelPostRequest(this.activity));
    }
}
