/*
 * Tests ReceiveContentActivity when a share names the user's own channel. share adds the channel
 * id extra to every intent, so both tests go down the channel branch. One test checks that shared
 * text is published to the server as a post and then shows up in MainActivity's channel view. The
 * other checks that a share with no text finishes without posting.
 */
package com.elvavo.elvavo.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** Sharing from another app into the user's own channel (the share's channel branch). */
@RunWith(RobolectricTestRunner.class)
public class ReceiveContentChannelTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        // share and the assertions both use "alice_news", which must stay the id of the channel
        // this helper sets up.
        main = CallsSupport.mainWithOwnChannel(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ReceiveContentActivity share(Intent send) {
        return Robolectric.buildActivity(ReceiveContentActivity.class,
                send.putExtra(ReceiveContentActivity.EXTRA_CHANNEL_ID, "alice_news")).setup().get();
    }

    // Text shared from another app into the channel is published as its post, and the
    // channel opens with it (an image share: ChannelImagePostActivityTest.photoPost...)
    @Test
    public void sharedTextBecomesChannelPost() throws Exception {
        ReceiveContentActivity activity = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Shared from the browser"));
        // The post is checked on the server's side, by searching the text of its post list for the
        // shared string.
        assertTrue(StandIn.waitFor(() -> server.channelPosts("alice_news").toString().contains("Shared from the browser"), 10000));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("alice_news", opened.getStringExtra(MainActivity.EXTRA_OPEN_ROOM));
        // Hands the opened intent to the existing MainActivity as a new intent, which is how the
        // channel view gets opened in it.
        MainSupport.newIntent(main, opened);
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(main.findViewById(R.id.channel_post_recycler_view), "Shared from the browser") != null, 10000));
    }

    // A share that carries nothing ends without a post
    @Test
    public void emptyShareEndsWithoutPost() throws Exception {
        // There is no EXTRA_TEXT, so the activity has already decided to finish by the time
        // setup() returns.
        ReceiveContentActivity activity = share(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        assertTrue(activity.isFinishing());
        // Checked at once, with no wait.
        assertEquals(0, server.channelPosts("alice_news").size());
    }
}
