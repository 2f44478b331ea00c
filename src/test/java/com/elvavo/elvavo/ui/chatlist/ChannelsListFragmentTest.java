package com.elvavo.elvavo.ui.chatlist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelsListFragmentTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        main = CallsSupport.mainWithOwnChannel(server);
    }

    @After
    public void tearDown() {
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

    private static boolean lists(ChannelsListFragment page, String title) {
        ChannelListAdapter adapter = (ChannelListAdapter) page.mChannelList.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (adapter.getRoomItemAt(i) != null && title.equals(adapter.getRoomItemAt(i).getTitle())) {
                return true;
            }
        }
        return false;
    }

    // Job 55: the Channels page of the chats tab lists the channels the user joined
    @Test
    public void channelsPageListsJoinedChannel() {
        ChannelsListFragment page = channelsPage();
        assertTrue(StandIn.waitFor(() -> lists(page, "Alice News"), 10000));
    }
}
