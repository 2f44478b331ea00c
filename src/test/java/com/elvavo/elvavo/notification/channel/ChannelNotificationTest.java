package com.elvavo.elvavo.notification.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.DeviceJobScheduler;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.channel.channelsettings.mainpage.ChannelSettingsFragment;
import com.elvavo.elvavo.ui.chatlist.ChannelsListFragment;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelNotificationTest {

    /**
     * Alice's jid, made of the same number passed to connect in setUp and the server domain
     * 127.0.0.1. It is used as the invite target and inside the raw stanzas.
     */
    private static final String ALICE = "+85291234567@127.0.0.1";
    private StandInServer server;
    /**
     * Bob's peer connection, which creates channels, invites Alice and sends raw stanzas.
     */
    private ChatSupport.Peer bob;
    private StandIn.Account alice;

    @Before
    public void setUp() throws Exception {
        // The server starts before the two connections, since both need it.
        server = StandIn.startServer();
        bob = ChatSupport.peer(server, "+85291230002", "Bob");
        alice = StandIn.connect(server, "+85291234567", "Alice");
    }

    @After
    public void tearDown() throws Exception {
        // Bob's connection is closed before the server goes away.
        bob.close();
        server.stop();
    }

    /** The posted notification titled `title` whose text (or an inbox line) holds `text`. */
    private static boolean posted(String title, String text) {
        // Matches the title exactly and looks for the text in EXTRA_TEXT or in the inbox lines.
        // String.valueOf turns a missing extra into "null" instead of throwing, and
        // Arrays.toString joins all the lines so one contains call searches them together.
        android.app.NotificationManager system = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(system).getAllNotifications()) {
            CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    && (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)
                    || lines != null && Arrays.toString(lines).contains(text))) {
                return true;
            }
        }
        return false;
    }

    // With the app started and its channel list loaded, the client's channel listener
    // raises a notification for an invite into another user's channel, a new post in it and being
    // made its admin; the channel shows the admin change as its system message
    @Test
    public void inviteNewPostAndAdminChangeRaiseNotifications() throws Exception {
        // Alice creates her own channel first, so the channel list has a known row to wait for.
        assertTrue(CallsSupport.createChannel("alice_news", "Alice News") instanceof DBChannelChatRoom);
        MainActivity main = CallsSupport.launchMain();
        ((ViewPager) main.findViewById(R.id.content_pager)).setCurrentItem(1);
        // Waits until the channel list page shows Alice News, so the list is loaded before Bob
        // acts, as the test's premise requires.
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment().getChildFragmentManager().getFragments().stream()
                .anyMatch(page -> page instanceof ChannelsListFragment && MainSupport.shown(page.getView(), "Alice News") != null), 10000));
        bob.createChannel("bob_news", "Bob News");
        bob.invite("bob_news", ALICE);
        assertTrue(StandIn.waitFor(() -> posted("Bob News", "You were added to Bob News by Bob"), 10000));

        // A raw pubsub publish of one item to bob_news should produce "You have 1 new post".
        bob.send("<iq type='set' to='pubsub.127.0.0.1' id='p1'><pubsub xmlns='http://jabber.org/protocol/pubsub'>"
                + "<publish node='bob_news'><item><post><body>Fresh news</body></post></item></publish></pubsub></iq>");
        assertTrue(StandIn.waitFor(() -> posted("New posts in Bob News", "You have 1 new post"), 10000));

        // The owner-namespace stanza sets Alice's subscription on bob_news to publisher, which the
        // app reports as making her an admin.
        bob.send("<iq type='set' to='pubsub.127.0.0.1' id='a1'><pubsub xmlns='http://jabber.org/protocol/pubsub#owner'>"
                + "<subscriptions node='bob_news'><subscription jid='" + ALICE + "' subscription='publisher'/></subscriptions></pubsub></iq>");
        assertTrue(StandIn.waitFor(() -> posted("Bob News", "You are now an admin of Bob News"), 10000));
        // Opening the channel must show the admin change as a system message inside it.
        main.openChannel("bob_news", null);
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(main.findViewById(R.id.channel_system_message_recycler_view),
                "Bob made you an admin") != null, 10000));
    }

    // A channel the user muted from its settings sends the user's devices no post
    // notification (a chat message sent after the post reaches the user's other device alone)
    @Test
    public void mutedChannelSendsNoPostNotification() throws Exception {
        bob.createChannel("bob_tips", "Bob Tips");
        bob.invite("bob_tips", ALICE);
        // Waits until the invite is stored in Alice's database before launching the main screen,
        // so the channel can be opened.
        assertTrue(StandIn.waitFor(() -> ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), "bob_tips") != null, 10000));
        MainActivity main = CallsSupport.launchMain();
        main.openChannel("bob_tips", null);
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.channel_toolbar) != null, 10000));
        // Tapping the toolbar opens the channel settings.
        MainSupport.tap(main.findViewById(R.id.channel_toolbar));
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelSettingsFragment, 10000));
        // Flips the mute switch and then waits until the stored room reports mute mode, so the
        // mute is saved before Bob posts.
        MainSupport.tap(main.findViewById(R.id.channel_settings_mute_switch));
        assertTrue(StandIn.waitFor(() -> ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), "bob_tips").isMuteMode(), 10000));

        // A second connection for Alice's account stands in for her other device;
        // try-with-resources closes it.
        try (ChatSupport.Peer otherDevice = ChatSupport.device(server, alice)) {
            bob.send("<iq type='set' to='pubsub.127.0.0.1' id='p1'><pubsub xmlns='http://jabber.org/protocol/pubsub'>"
                    + "<publish node='bob_tips'><item><post><body>Quiet news</body></post></item></publish></pubsub></iq>");
            // The chat message is sent after the post. Once it has arrived, any post notification
            // would already have arrived too, so the absence of "Quiet news" is meaningful.
            bob.sendText(ALICE, "m1", "After the post");
            assertTrue(StandIn.waitFor(() -> otherDevice.received().contains("After the post"), 10000));
            assertFalse(otherDevice.received().contains("Quiet news"));
        }
    }

    // With the chat server out of reach, a channel post's push (through the push
    // stand-in and the app's FCM job) shows as the channels notification with the post's text
    @Test
    public void channelPushShownWhenServerUnreachable() throws Exception {
        // Stops the server and disconnects the client so the post can only arrive through the push
        // path.
        server.stop();
        StandIn.client().disconnectChannel();
        assertTrue(StandIn.waitFor(() -> !StandIn.client().isConnected(), 30000));
        Bundle push = new Bundle();
        // The push fields give a type, the channel node, the sender's jid, the post text and the
        // current time in milliseconds.
        push.putString("type", "c.m.n.c.m");
        push.putString("c", "bob_news");
        push.putString("j", "+85291230002@127.0.0.1");
        push.putString("p", "Fresh news");
        push.putString("ts", String.valueOf(System.currentTimeMillis()));
        assertTrue(FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(), push));
        // Exactly one piece of queued work must run for job 72.
        assertEquals(1, DeviceJobScheduler.runWork(72));
        // Advances main-looper time by 16 s so that delayed posts on the main thread run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // The expected title is the app's CHANNELS string, and the text must hold the post body.
        assertTrue(posted(RuntimeEnvironment.getApplication().getString(R.string.CHANNELS), "Fresh news"));
    }
}
