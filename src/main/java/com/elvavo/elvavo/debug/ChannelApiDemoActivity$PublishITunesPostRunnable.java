/*
 * Publishes a post built from one of five hard-coded track entries, picked by the current time, to
 * the channel named by the first word of the input text. The chosen row becomes a property map
 * wrapped in an EmbeddedITunesResource and is attached as the media item of a new post. Both are
 * saved through one ManagedObjectContext before publishPost is called with the post's local id and
 * a MyPublishChannelPostRequest.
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

class ChannelApiDemoActivity$PublishITunesPostRunnable implements Runnable {
    final ChannelApiDemoActivity activity;
    final String text;

    ChannelApiDemoActivity$PublishITunesPostRunnable(ChannelApiDemoActivity channelApiDemoActivity, String str) {
        this.activity = channelApiDemoActivity;
        this.text = str;
    }

    @Override
    public void run() {
        String channelName;
        if (!TextUtils.isEmpty(this.text)) {
            // Only the first space-separated word counts, e.g. "news hi" gives "news". Text with
            // no space is used whole, null or empty text gives an empty channel name, and anything
            // after the first space is not used.
            String[] data = this.text.split(" ", 2);
            channelName = data.length >= 2 ? data[0] : this.text;
        } else {
            channelName = "";
        }
        // Each row holds, in order, the track link, track name, artist name, artwork image URL and
        // preview audio URL, matching the keys filled below. Every row must keep all five entries,
        // or the index lookups below throw ArrayIndexOutOfBoundsException.
        String[][] iTuneBeep = {new String[]{"https://itunes.apple.com/hk/album/we-dont-talk-anymore-feat./id1041127262?i=1041127302&amp;uo=2", "We Don\u2019t Talk Anymore (feat. Selena Gomez)", "Charlie Puth", "http://is5.mzstatic.com/image/thumb/Music6/v4/5e/a8/b3/5ea8b3f5-0561-ef81-a404-ba21a6bbe9c0/075679920836.jpg/55x55bb-85.jpg", "http://a1845.phobos.apple.com/us/r1000/154/Music49/v4/19/b1/71/19b171cb-18f9-7320-73eb-4fe3fc3bf063/mzaf_8492610880678661557.plus.aac.p.m4a"}, new String[]{"https://itunes.apple.com/hk/album/heathens/id1125281254?i=1125281487&amp;uo=2", "Heathens", "twenty one pilots", "http://is4.mzstatic.com/image/thumb/Music20/v4/fc/c0/3b/fcc03b5f-df40-0d3e-2e71-72bde568482e/075679910486.jpg/55x55bb-85.jpg", "http://audio.itunes.apple.com/apple-assets-us-std-000001/AudioPreview20/v4/81/74/57/817457ae-25e0-05e6-c0ab-00edbf44b176/mzaf_5130432630561576009.plus.aac.p.m4a"}, new String[]{"https://itunes.apple.com/hk/album/lifted/id1145250178?i=1145250360&amp;uo=2", "LIFTED", "CL", "http://is3.mzstatic.com/image/thumb/Music71/v4/eb/61/71/eb61718a-bc9b-3d47-fb68-592e7e7b11eb/CL_LIFTED_DS_IMAGE.jpg/55x55bb-85.jpg", "http://audio.itunes.apple.com/apple-assets-us-std-000001/AudioPreview62/v4/57/f0/c9/57f0c97d-800e-2157-16e4-c31a966f39d6/mzaf_6651842144502227404.plus.aac.p.m4a"}, new String[]{"https://itunes.apple.com/hk/album/sweet-child-o-mine/id1140172734?i=1140173600&amp;uo=2", "Sweet Child o&apos; Mine", "Yanzi Sun", "http://is5.mzstatic.com/image/thumb/Music60/v4/3c/d0/ac/3cd0ac4d-86ef-3f13-74cf-bb6d3e82147b/16UMGIM57591.jpg/55x55bb-85.jpg", "http://audio.itunes.apple.com/apple-assets-us-std-000001/AudioPreview60/v4/42/b6/18/42b61861-1192-f6d6-38f4-049876018b6f/mzaf_3501589869762126600.plus.aac.p.m4a"}, new String[]{"https://itunes.apple.com/hk/album/closer-feat.-halsey/id1136768287?i=1136768508&amp;uo=2", "Closer (feat. Halsey)", "The Chainsmokers", "http://is4.mzstatic.com/image/thumb/Music60/v4/67/7a/b7/677ab72a-b84e-02d2-ee43-4466d6875353/886445991147.jpg/55x55bb-85.jpg", "http://audio.itunes.apple.com/apple-assets-us-std-000001/AudioPreview60/v4/91/38/2b/91382b66-5e10-4ea1-f912-8efdd6b3b65b/mzaf_6782549769278750213.plus.aac.p.m4a"}};
        // Current time modulo the row count of 5 selects a row, e.g. 1007 % 5 = 2 picks the third
        // row; the result always lies in 0 to 4, so the int cast loses nothing.
        int iTuneId = (int) (System.currentTimeMillis() % ((long) iTuneBeep.length));
        Map<String, String> properties = new HashMap<>();
        properties.put("trackId", iTuneBeep[iTuneId][0]);
        properties.put("trackName", iTuneBeep[iTuneId][1]);
        properties.put("artistName", iTuneBeep[iTuneId][2]);
        properties.put("artworkUrl", iTuneBeep[iTuneId][3]);
        properties.put("previewUrl", iTuneBeep[iTuneId][4]);
        MessageElementFactory.EmbeddedITunesResource iTunesElem = new MessageElementFactory.EmbeddedITunesResource(properties);
        ManagedObjectContext objectContext = new ManagedObjectContext();
        DBChannelPost msg = ChannelPostFactory.createITunesPost(objectContext, channelName);
        ChannelPostFactory.createITunesMediaItem(objectContext, msg.getLocalId(), channelName, iTunesElem);
        objectContext.save();
        // publishPost gets only the local id, and it is called after save() on the same context
        // that created the post and its media item.
        ChannelPostManager.getInstance().publishPost(msg.getLocalId(), new ChannelApiDemoActivity$MyPublishChannelPostRequest(this.activity));
    }
}
