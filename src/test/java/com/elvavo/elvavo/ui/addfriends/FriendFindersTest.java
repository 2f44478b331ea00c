package com.elvavo.elvavo.ui.addfriends;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.database.ManagedObjectFactory$UserProfile;
import com.elvavo.elvavo.im.fragment.chatRoom.base.RoomFragment;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Suggested friends, people nearby and the QR scanner of the Find Friends hub (issue 14 part 4). */
@RunWith(RobolectricTestRunner.class)
public class FriendFindersTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = MainSupport.signedUp();
        main = MainSupport.launchMain();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Job 90: a friend of a friend is suggested by the server; dismissed, the server suggests her no more
    @Test
    public void suggestedFriendDismissedAtServer() throws Exception {
        ChatSupport.Peer bob = ChatSupport.peer(server, "+85291234568", "Bob");
        ChatSupport.Peer carol = ChatSupport.peer(server, "+85291234569", "Carol");
        ChatSupport.befriend(bob, "+85291234567@" + server.domain());
        bob.send("<presence type='subscribe' to='" + carol.jid + "'/>");
        carol.send("<presence type='subscribed' to='" + bob.jid + "'/>");
        StandIn.waitFor(() -> bob.received().contains("type=\"subscribed\""), 5_000);
        // Carol, a friend of the user's friend Bob, has written to the user: the app holds her profile.
        carol.sendText("+85291234567@" + server.domain(), "c1", "Hi, Bob's friend here");
        assertTrue(StandIn.waitFor(() -> ManagedObjectFactory$UserProfile.exists(carol.jid), 10_000));

        Fragment suggested = openTab(1);
        RecyclerView list = suggested.getView().findViewById(R.id.friends_list);
        assertTrue(StandIn.waitFor(() -> row(list, "Carol") != null, 10_000));
        MainSupport.tap(row(list, "Carol").findViewById(R.id.del_fd_btn));
        assertTrue(StandIn.waitFor(() -> row(list, "Carol") == null, 10_000));
        // Pulled to refresh (the spinner shows), the list asks the server again: Carol stays away.
        SwipeRefreshLayout pull = suggested.getView().findViewById(R.id.swipeRefreshLayout);
        pull.setRefreshing(true);
        ((SuggestedFriendsFragment) suggested).refresh();
        assertTrue(StandIn.waitFor(() -> !pull.isRefreshing(), 10_000));
        assertTrue(row(list, "Carol") == null);
    }

    // Job 91: a user a few metres from the device's fix is found nearby; a chat with him opens from his row
    @Test
    public void nearbyUserFoundAndChatStarted() throws Exception {
        ChatSupport.Peer dave = ChatSupport.peer(server, "+85291234570", "Dave");
        // Dave looked for people nearby from a spot 15 m from the device's fix: the server holds his place.
        dave.send("<iq type='get' id='near'><query xmlns='urn:elvavo:rpc' node='muss'>{\"@type\":\"FindUsersByLocationRequest\","
                + "\"currentLatitude\":22.2811,\"currentLongitude\":114.1591,\"requiredRadius\":100}</query></iq>");
        assertTrue(StandIn.waitFor(() -> dave.received().contains("id=\"near\""), 5_000));
        // The user has let the app use the location (the fix itself is the host's DeviceLocation).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        RecyclerView list = openTab(2).getView().findViewById(R.id.friends_list);
        assertTrue(StandIn.waitFor(() -> row(list, "Dave") != null, 10_000));
        MainSupport.tap(row(list, "Dave").findViewById(R.id.chat_fd_btn));
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof RoomFragment, 5_000));
        assertNotNull(ElvavoChatRoom.getRoomById(new ElvavoChatMember(dave.jid).describe()));
    }

    private Fragment openTab(int index) {
        Fragment hub = MainSupport.openFromDrawer(main, R.id.add_friends_row);
        ((TabLayout) hub.getView().findViewById(R.id.add_friends_tabs)).getTabAt(index).select();
        StandIn.waitFor(() -> true, 100);
        return hub.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getClass() == (index == 1 ? SuggestedFriendsFragment.class : NearByFriendsFragment.class))
                .findFirst().get();
    }

    /** The list row, scrolled to the end, that shows the name, or null. */
    private static View row(RecyclerView list, String name) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (MainSupport.shown(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
