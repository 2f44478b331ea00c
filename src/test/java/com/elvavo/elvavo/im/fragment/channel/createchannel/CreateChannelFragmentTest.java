/*
 * Tests channel creation through the main activity against a StandInServer. Before each test a
 * user is signed in and connected, and after each test the server is stopped. Both tests follow
 * the same path: the Channels page's new button, a name, menu item 1001 to reach the link page, a
 * link, then 1001 again once it is enabled. The first test goes on to add two befriended peers as
 * members and checks the subscriber count. The second rebuilds the options menu in the middle of
 * creation.
 */
package com.elvavo.elvavo.im.fragment.channel.createchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.channel.channelsettings.mainpage.ChannelSettingsFragment;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment;
import com.elvavo.elvavo.utils.ChannelChatRoomUtil;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CreateChannelFragmentTest {

    /**
     * A new server is started in setUp and stopped in tearDown for each test.
     */
    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        // Signs in the main activity under this number. The peers below befriend the matching jid
        // at 127.0.0.1.
        main = CallsSupport.signedInMain(server, "+85291234567", "Alice");
        // Both tests make server requests from the screens, so they begin only once the client is
        // connected.
        assertTrue(StandIn.waitFor(() -> StandIn.client().isConnected(), 20000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The Channels page's new button opens the screen, titled and with its fields' hints and a Done item that shows;
    // name, then a free link, then Done creates the channel on the server and goes on to member selection;
    // two members picked, the channel's room counts the owner and both
    @Test
    public void nameAndFreeLinkCreateChannelThenAskForMembers() throws Exception {
        // Two peers befriend the user, so member selection has exactly two candidates to offer.
        ChatSupport.Peer bob = ChatSupport.peer(server, "+85291230002", "Bob"), carol = ChatSupport.peer(server, "+85291230003", "Carol");
        ChatSupport.befriend(bob, "+85291234567@127.0.0.1");
        ChatSupport.befriend(carol, "+85291234567@127.0.0.1");
        ((ViewPager) main.findViewById(R.id.content_pager)).setCurrentItem(1, false);
        main.findViewById(R.id.new_chat_fab).performClick();
        // Idling the main looper runs the pending fragment transaction, so the new screen's views
        // can be found.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.new_channel), main.getSupportActionBar().getTitle());
        assertEquals(main.getString(R.string.media_channel_name_hint), ((EditText) main.findViewById(R.id.channel_name)).getHint());
        assertEquals(main.getString(R.string.media_channel_description_hint), ((EditText) main.findViewById(R.id.channel_description)).getHint());
        float density = main.getResources().getDisplayMetrics().density;
        // The Done item's icon must be at least 24 dp wide. At a density of 2, for example, that
        // is 48 pixels.
        assertTrue(shadowOf(main).getOptionsMenu().findItem(1001).getIcon().getIntrinsicWidth() >= 24 * density);
        ((EditText) main.findViewById(R.id.channel_name)).setText("Alice News");
        // With a name entered, Done moves on to the link page.
        shadowOf(main).clickMenuItem(1001);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getCurrentFragment() instanceof CreateChannelLinkFragment);

        EditText link = main.findViewById(R.id.link_edittext);
        // The link is the channel URI prefix followed by alice_news, the same handle the stored
        // room is looked up by below.
        String wanted = ChannelChatRoomUtil.getChannelUri() + "alice_news";
        link.setText(wanted);
        if (!wanted.equals(link.getText().toString())) {
            link.setText(wanted); // the first edit only leaves the bare link prefix
        }
        // Done comes on once the server reports the link free.
        assertTrue(StandIn.waitFor(() -> shadowOf(main).getOptionsMenu().findItem(1001).isEnabled(), 10000));
        shadowOf(main).clickMenuItem(1001);

        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof CreateChannelMembersFragment, 10000));
        // The room is read from local storage by its handle, which shows that the creation also
        // reached the app's database.
        DBChannelChatRoom room = ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), "alice_news");
        assertNotNull(room);
        assertEquals("Alice News", room.getChannelName());

        RecyclerView list = main.findViewById(R.id.select_user_list);
        // The list is polled until it holds exactly the two befriended peers.
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getItemCount() == 2, 10000));
        // The second row is fetched after idling, so its view is looked up only once the first
        // click has been handled.
        list.getLayoutManager().findViewByPosition(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.getLayoutManager().findViewByPosition(1).performClick();
        shadowOf(main).clickMenuItem(R.id.select_menu_done);
        // The room's header counts the owner and both, also after the owner mutes the channel in its settings.
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelChatRoomFragment
                && server.channelSubscribers("alice_news").size() == 3 && "3 subscribers".equals(subtitle()), 10000));
        MainSupport.tap(main.findViewById(R.id.channel_toolbar));
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelSettingsFragment, 5000));
        MainSupport.tap(main.findViewById(R.id.channel_settings_mute_switch));
        assertTrue(StandIn.waitFor(() -> ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), "alice_news").isMuteMode(), 10000));
        main.onBackPressed();
        // A condition that is never true turns waitFor into a half-second pause whose result is
        // ignored. This gives a late update to the header time to land before it is read again.
        StandIn.waitFor(() -> false, 500);
        assertEquals("3 subscribers", subtitle());
        bob.close();
        carol.close();
    }

    // The options menu is rebuilt while the channel is being created (as a touch on the
    // drawer does): the link is checked again, and the creation still goes on to member selection
    @Test
    public void menuRebuiltWhileCreatingStillCreatesChannel() throws Exception {
        ((ViewPager) main.findViewById(R.id.content_pager)).setCurrentItem(1, false);
        main.findViewById(R.id.new_chat_fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) main.findViewById(R.id.channel_name)).setText("Alice News");
        shadowOf(main).clickMenuItem(1001);
        shadowOf(Looper.getMainLooper()).idle();
        EditText link = main.findViewById(R.id.link_edittext);
        String wanted = ChannelChatRoomUtil.getChannelUri() + "alice_news";
        link.setText(wanted);
        if (!wanted.equals(link.getText().toString())) {
            link.setText(wanted); // the first edit only leaves the bare link prefix
        }
        assertTrue(StandIn.waitFor(() -> shadowOf(main).getOptionsMenu().findItem(1001).isEnabled(), 10000));
        shadowOf(main).clickMenuItem(1001);
        // Invalidating the menu right after Done, then idling the looper, rebuilds the menu while
        // the creation is still under way.
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof CreateChannelMembersFragment, 10000));
        DBChannelChatRoom room = ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), "alice_news");
        assertNotNull(room);
        assertEquals("Alice News", room.getChannelName());
    }

    /**
     * Reads the channel room header's subtitle text, such as "3 subscribers".
     */
    private String subtitle() {
        return ((TextView) main.findViewById(R.id.subtitle_text)).getText().toString();
    }
}
