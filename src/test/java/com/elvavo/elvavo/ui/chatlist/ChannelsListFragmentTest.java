package com.elvavo.elvavo.ui.chatlist;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.channel.chatroom.ChannelChatRoomFragment;
import com.elvavo.elvavo.utils.DateUtil;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelsListFragmentTest {

    private StandInServer server;
    private MainActivity main;
    private ChatSupport.Peer bob;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        bob = ChatSupport.peer(server, "+85291230002", "Bob");
        bob.createChannel("bob_news", "Bob News", "post 1");
        main = CallsSupport.mainWithOwnChannel(server);
    }

    @After
    public void tearDown() throws Exception {
        bob.close();
        server.stop();
    }

    /** The Channels page of the main screen's chats tab. */
    private ChannelsListFragment channelsPage() {
        ChatsAndChannelsPagerFragment pager = (ChatsAndChannelsPagerFragment) main.getCurrentFragment();
        ((ViewPager) main.findViewById(R.id.content_pager)).setCurrentItem(ChatsAndChannelsPagerFragment.PAGE_CHANNELS);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            if (page instanceof ChannelsListFragment) {
                return (ChannelsListFragment) page;
            }
        }
        throw new AssertionError("no channels page");
    }

    /** The list row that shows the text. */
    private static View row(ChannelsListFragment page, String text) {
        View view = MainSupport.shown(page.mChannelList, text);
        while (view != null && view.getParent() != page.mChannelList) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The date shown on the list row that shows the text. */
    private static String date(ChannelsListFragment page, String text) {
        return ((TextView) row(page, text).findViewById(R.id.date)).getText().toString();
    }

    // The Channels page of the chats tab lists the channels the user joined; a channel the
    // user is added to while the list is shown appears in it with its last post and that post's
    // date (not yet opened: no date of the epoch); once its posts are read, its row shows the
    // last post and its date
    @Test
    public void channelJoinedWhileListShownAppearsWithLastPostDate() throws Exception {
        ChannelsListFragment page = channelsPage();
        assertTrue(StandIn.waitFor(() -> row(page, "Alice News") != null, 10000));
        bob.invite("bob_news", StandIn.client().getConfiguration().getUserName());
        assertTrue("new channel listed", StandIn.waitFor(() -> row(page, "Bob News") != null && row(page, "post 1") != null, 10000));
        String epoch = DateUtil.formatChatListDate(new Date(-1), main);
        assertNotEquals(epoch, date(page, "Bob News"));

        row(page, "Bob News").performClick();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelChatRoomFragment
                && MainSupport.shown(main.findViewById(R.id.channel_post_recycler_view), "post 1") != null, 10000));
        main.onBackPressed();
        ChannelsListFragment back = channelsPage();
        assertTrue(StandIn.waitFor(() -> row(back, "post 1") != null, 10000));
        assertNotEquals(epoch, date(back, "Bob News"));
    }

    // Searching the Channels page finds a public channel by its id at the server
    @Test
    public void searchFindsPublicChannel() {
        ChannelsListFragment page = channelsPage();
        // The search goes to the server: the page is loaded and the client connected.
        assertTrue(StandIn.waitFor(() -> row(page, "Alice News") != null && StandIn.client().isConnected(), 10000));
        MenuItem search = shadowOf(main).getOptionsMenu().findItem(Menu.FIRST + 1300);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("bob_n", false);
        assertTrue(StandIn.waitFor(() -> row(page, "Bob News") != null, 10000));
        assertNotNull(row(page, "@bob_news"));
    }
}
