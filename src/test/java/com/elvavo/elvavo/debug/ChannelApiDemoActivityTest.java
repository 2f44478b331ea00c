/*
 * Drives ChannelApiDemoActivity end to end against a StandInServer. Each test starts the server
 * and connects the app as Alice. A second peer, Bob, then creates the pubsub node bobnews and
 * publishes one post to it before the activity is built. The run helper picks an operation in the
 * action-bar spinner by its ChannelApiDemoActivity$ApiItem ordinal, types the input and taps
 * submit. It answers any picker with a file from the cache directory, then waits until the console
 * shows the expected text and submit is enabled again. mediaFiles writes those files and registers
 * a media provider that turns a picked URI back into a path. The server is stopped in finally
 * blocks.
 */
package com.elvavo.elvavo.debug;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelApiDemoActivityTest {

    /**
     * Set by each test once the activity is built. run reads the console and views from this
     * field, so run only works after that assignment.
     */
    private ChannelApiDemoActivity demo;

    // The channel API demo, started by its intent, runs each operation its list offers
    // against the stand-in server and shows the result on its console
    @Test
    public void eachChannelOperationRunsAndShowsItsResult() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            // Connects the app's own client as Alice. Bob is a separate peer on the same server,
            // and the app's operations can target him by bob.jid.
            StandIn.connect(server, "+85291230301", "Alice");
            ChatSupport.Peer bob = ChatSupport.peer(server, "+85291230302", "Bob");
            // Bob's own channel, with a post the app has not seen.
            bob.send("<iq type='set' id='b1' to='pubsub.127.0.0.1'><pubsub xmlns='http://jabber.org/protocol/pubsub'>"
                    + "<create node='bobnews'/></pubsub></iq>");
            // This post, with localId bob-1, is the single item that RetrieveRecentMsgAndSave
            // later reports as newInsertCount:1.
            bob.send("<iq type='set' id='b2' to='pubsub.127.0.0.1'><pubsub xmlns='http://jabber.org/protocol/pubsub'>"
                    + "<publish node='bobnews'><item><post localId='bob-1'><body>Morning news</body></post></item></publish></pubsub></iq>");
            // Waits up to 5 seconds for the server's reply to the request with id b2, so the post
            // exists before the app asks for it.
            assertTrue(StandIn.waitFor(() -> bob.received().contains("id=\"b2\""), 5_000));
            // The picked files and media metadata must be in place before any operation opens a
            // picker.
            mediaFiles();
            demo = Robolectric.buildActivity(ChannelApiDemoActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ChannelApiDemoActivity.class)).setup().get();

            // Operations run in order, and later ones rely on earlier state. demo1 is created here
            // and used by most of the following steps until DeleteChannel at the end.
            run("CreateChannel", "demo1", "ChannelName:Name of demo1");
            run("RetrieveChannel_Local", "demo1", "ChannelId:demo1");
            run("RetrieveSpecificChannel", "demo1", "ChannelDescription:Description of demo1");
            run("RetrieveSubscribedChannel_local", "", "complete");
            // The expected JID is the logged-in user's own, taken from the client's configuration.
            run("RetrieveSubscribedChannel", "", "Jid:" + StandIn.client().getConfiguration().getUserName());
            run("UpdateChannelTitle", "demo1 News", "complete");
            run("UpdateChannelDescription", "demo1 Daily news", "complete");
            run("UpdateChannelTheme", "demo1 theme2", "complete");
            // If this opens a picker, run answers it with pic.jpg, because the item name contains
            // neither Audio nor Video.
            run("UploadChannelIcon", "demo1", "transferFinished code:200");
            // Bob's JID follows the channel id after a space. Invite, promote, demote and remove
            // run in that order, so each acts on the state the previous step left.
            run("InviteSubscribersAsMember", "demo1 " + bob.jid, "complete");
            run("PromoteAdmin", "demo1 " + bob.jid, "complete");
            run("DemoteAdmin", "demo1 " + bob.jid, "complete");
            run("RemoveSubscribers", "demo1 " + bob.jid, "complete");
            // Fetches Bob's channel, holding the one post published above, before subscribing to
            // it.
            run("RetrieveRecentMsgAndSave", "bobnews", "newInsertCount:1");
            run("Subscribe", "bobnews", "complete");
            run("Unsubscribe", "bobnews", "complete");
            run("SetMuteMode", "demo1 true", "complete");
            run("SetAlertMode", "demo1 true", "complete");
            run("SetSmartNotification", "demo1 true", "complete");
            run("PublishTextMessage", "demo1 hello", "complete");
            // Reads back the text post published just above, so it must follow PublishTextMessage.
            run("RetrieveRecentMessages", "demo1", "Body:hello");
            // Any picker opened by the image, audio and video publish steps is answered with
            // pic.jpg, tone.wav or clip.mp4, chosen by whether the item name contains Audio or
            // Video.
            run("PublishImageMessage", "demo1 pic", "complete");
            run("PublishAudioMessage", "demo1 tone", "complete");
            run("PublishVideoMessage", "demo1 clip", "complete");
            run("PublishYouTubeMessage", "demo1", "complete");
            run("PublishITuneMessage", "demo1", "complete");
            run("PublishStickerMessage", "demo1", "complete");
            run("PublishAnimationMessage", "demo1", "complete");
            run("PublishVoiceStickerMessage", "demo1", "complete");
            run("RetrieveNextMessages", "demo1 x", "complete");
            run("RetrievePrevousMessages", "demo1 x", "complete");
            run("RetrieveMessages", "demo1 x", "complete");
            // Records the console length so that the UnreadCount check below sees only text
            // printed by the next operation.
            int unread = demo.consoleLog.getText().length();
            run("RetrieveChannelsUnreadDetail", "demo1", "NodeId:demo1");
            // The user's own posts are none of them unread.
            assertTrue(demo.consoleLog.getText().toString().substring(unread).contains("UnreadCount:0"));
            run("SuspendChannel", "demo1", "complete");
            run("ActiveChannel", "demo1", "complete");
            run("ReportChannel", "bobnews spam", "complete");
            run("SyncSubscribedChannel", "", "Please read the log to see the result.");
            // Deleting demo1 comes last because every earlier demo1 step needs the channel.
            run("DeleteChannel", "demo1", "complete");
        } finally {
            server.stop();
        }
    }

    // Fetching a channel's recent posts tells the demo of its success once, not once from the
    // task's handling and again when the reply is done
    @Test
    public void recentPostsFetchReportsSuccessOnce() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            StandIn.connect(server, "+85291230311", "Alice");
            ChatSupport.Peer bob = ChatSupport.peer(server, "+85291230312", "Bob");
            bob.send("<iq type='set' id='b1' to='pubsub.127.0.0.1'><pubsub xmlns='http://jabber.org/protocol/pubsub'>"
                    + "<create node='bobnews'/></pubsub></iq>");
            bob.send("<iq type='set' id='b2' to='pubsub.127.0.0.1'><pubsub xmlns='http://jabber.org/protocol/pubsub'>"
                    + "<publish node='bobnews'><item><post localId='bob-1'><body>Morning news</body></post></item></publish></pubsub></iq>");
            assertTrue(StandIn.waitFor(() -> bob.received().contains("id=\"b2\""), 5_000));
            // The activity is built only after Bob's post is confirmed, so the fetch finds it as
            // new.
            demo = Robolectric.buildActivity(ChannelApiDemoActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ChannelApiDemoActivity.class)).setup().get();

            run("RetrieveRecentMsgAndSave", "bobnews", "newInsertCount:1");
            // After the first newInsertCount:1 appears, this waits up to 500 ms for a second
            // report. Splitting with limit -1 yields one more piece than there are occurrences, so
            // a length above 2 means the count was printed twice. The console text serves as the
            // failure message.
            assertFalse(demo.consoleLog.getText().toString(), StandIn.waitFor(
                    () -> demo.consoleLog.getText().toString().split("newInsertCount", -1).length > 2, 500));
        } finally {
            server.stop();
        }
    }

    /** Picks the operation in the action bar's list, types its input and submits it, answering a picker with a file. */
    private void run(String item, String input, String shown) throws Exception {
        // Only console text after this offset counts, so an earlier operation's output cannot
        // satisfy this operation's expected text.
        int before = demo.consoleLog.getText().length();
        ((Spinner) demo.getSupportActionBar().getCustomView()).setSelection(ChannelApiDemoActivity$ApiItem.valueOf(item).ordinal());
        ((EditText) demo.findViewById(R.id.et_text_input)).setText(input);
        // The wait below also requires submit to be enabled, so the next run starts only once the
        // button is enabled again.
        demo.findViewById(R.id.btn_submit).performClick();
        Intent picker = shadowOf(demo).getNextStartedActivity();
        if (picker != null) {
            // For example, PublishAudioMessage gets tone.wav, PublishVideoMessage gets clip.mp4,
            // and UploadChannelIcon gets pic.jpg.
            String name = item.contains("Audio") ? "tone.wav" : item.contains("Video") ? "clip.mp4" : "pic.jpg";
            shadowOf(demo).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(
                    Uri.parse("content://media/external/picked?path=" + new File(demo.getCacheDir(), name))));
        }
        // Polls for up to 10 seconds, and both conditions must hold at the same check.
        boolean shows = StandIn.waitFor(() -> demo.consoleLog.getText().toString().substring(before).contains(shown)
                && demo.findViewById(R.id.btn_submit).isEnabled(), 10_000);
        // On failure, the message names the operation and shows everything it printed.
        assertTrue(item + ": " + demo.consoleLog.getText().toString().substring(before), shows);
    }

    /**
     * The files the device's pickers hand back, and its media store (the host's part): a picked
     * content address gives the file's path, a video its size.
     */
    private static void mediaFiles() throws Exception {
        // The files go in the application's cache directory, the same directory run builds picked
        // paths from.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File image = new File(dir, "pic.jpg");
        // A 64 by 48 solid blue bitmap, saved as JPEG at quality 90, gives the image picker a real
        // decodable image.
        Bitmap blue = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            blue.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // tone.wav and clip.mp4 are each 4000 zero bytes. The video's width of 320, height of 240
        // and duration of 2000 ms come from the metadata shadow, keyed by its path, not from the
        // file content.
        Files.write(new File(dir, "tone.wav").toPath(), new byte[4000]);
        File video = new File(dir, "clip.mp4");
        Files.write(video.toPath(), new byte[4000]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // Registered under the media authority, so the picked URIs that run builds resolve here.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor picked = new MatrixCursor(new String[] {"_data"});
                picked.addRow(new Object[] {uri.getQueryParameter("path")});
                return picked;
            }

            @Override
            public String getType(Uri uri) {
                // Only query carries behaviour. getType, insert, delete and update return null or
                // 0.
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String where, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String where, String[] args) {
                return 0;
            }
        });
    }
}
